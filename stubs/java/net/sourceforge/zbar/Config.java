// Stand-in for ZBar (net.sourceforge.zbar), a native barcode scanner: the scanner settings the app names.
package net.sourceforge.zbar;

public class Config {
	/** How many columns (X) or rows (Y) the scanner skips between scan lines. */
	public static final int X_DENSITY = 0x100;
	public static final int Y_DENSITY = 0x101;

	private Config() {
	}
}
