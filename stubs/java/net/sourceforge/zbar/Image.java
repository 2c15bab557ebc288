// Stand-in for ZBar (net.sourceforge.zbar), a native barcode scanner: a frame to scan; "GREY" and "Y800" frames start with one luminance byte a pixel, row by row, which is all the scanner reads.
package net.sourceforge.zbar;

public class Image {
	private final int width;
	private final int height;
	private byte[] data;

	/**
	 * The format is not kept, unlike ZBar's Image, which has getFormat.
	 */
	public Image(int width, int height, String format) {
		this.width = width;
		this.height = height;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
