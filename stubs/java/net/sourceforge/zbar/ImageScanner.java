// Stand-in for ZBar (net.sourceforge.zbar), a native barcode scanner: scans a frame's luminance with ZXing (served) and reports the code it finds.
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ImageScanner {
	private final MultiFormatReader reader = new MultiFormatReader();
	private SymbolSet results = new SymbolSet(new ArrayList<Symbol>());

	public ImageScanner() {
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader.setHints(hints);
	}

	/** Taken for the caller's form: ZXing reads the whole frame whatever the density. */
	public void setConfig(int symbology, int config, int value) {
	}

	/** Scans the frame; returns how many codes were found (0 or 1), which getResults() then holds. */
	public int scanImage(Image image) {
		List<Symbol> found = new ArrayList<Symbol>();
		byte[] data = image.getData();
		int w = image.getWidth();
		int h = image.getHeight();
		if (data != null && w > 0 && h > 0 && data.length >= w * h) {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, w, h, 0, 0, w, h, false);
			try {
				Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
				found.add(new Symbol(typeOf(result.getBarcodeFormat(), result.getText()), result.getText()));
			} catch (ReaderException e) {
				// no code in this frame
			} finally {
				reader.reset();
			}
		}
		results = new SymbolSet(found);
		// Never more than 1, because one decode is tried per frame; ZBar reports every code the
		// frame holds.
		return found.size();
	}

	public SymbolSet getResults() {
		return results;
	}

	private static int typeOf(BarcodeFormat format, String text) {
		switch (format) {
		case QR_CODE:
			return Symbol.QRCODE;
		case CODE_128:
			return Symbol.CODE128;
		case CODE_39:
			return Symbol.CODE39;
		case CODABAR:
			return Symbol.CODABAR;
		case ITF:
			return Symbol.I25;
		case EAN_8:
			return Symbol.EAN8;
		case UPC_A:
			return Symbol.UPCA;
		// ISBN13 comes for any 978 or 979 prefix here, whereas ZBar, with ISBN13 off by default,
		// reports EAN13 unless setConfig has enabled it.
		case EAN_13:
			// A book's EAN-13 (prefix 978 or 979) is its ISBN-13.
			return text.startsWith("978") || text.startsWith("979") ? Symbol.ISBN13 : Symbol.EAN13;
		case RSS_14:
			return Symbol.DATABAR;
		case RSS_EXPANDED:
			return Symbol.DATABAR_EXP;
		default:
			return Symbol.NONE;
		}
	}
}
