// Stand-in for ZBar (net.sourceforge.zbar), a native barcode scanner: the codes found in the last scanned frame.
package net.sourceforge.zbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SymbolSet implements Iterable<Symbol> {
	private final List<Symbol> symbols;

	SymbolSet(List<Symbol> symbols) {
		this.symbols = Collections.unmodifiableList(new ArrayList<Symbol>(symbols));
	}

	@Override
	public Iterator<Symbol> iterator() {
		return symbols.iterator();
	}
}
