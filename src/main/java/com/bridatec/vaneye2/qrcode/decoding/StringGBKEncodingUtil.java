/*
 * StringAnyTypeCoding first scans the text. Only when every char fits in one byte and at least one
 * is non-ASCII does it turn the chars back into their bytes and decode them strictly, first as
 * UTF-8 and then as GBK. The first decoding that succeeds is returned; if both fail, the text
 * comes back unchanged.
 */
package com.bridatec.vaneye2.qrcode.decoding;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

/**
 * Mends decoded QR text that came out as ISO-8859-1 although its bytes were UTF-8 or GBK.
 */
public final class StringGBKEncodingUtil {

	private StringGBKEncodingUtil() {
	}

	public static String StringAnyTypeCoding(String str) {
		if (str == null) {
			return null;
		}
		boolean latin1 = true;
		boolean high = false;
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c > 0xff) {
				latin1 = false;
				break;
			}
			if (c >= 0x80) {
				high = true;
			}
		}
		// Text that is already wide, or plain ASCII, is kept as it is.
		if (!latin1 || !high) {
			return str;
		}
		// ISO-8859-1 maps each char from 0 to 255 to the same byte value, so this recovers the
		// original bytes; e.g. "Ã©" gives C3 A9, which UTF-8 decodes to "é".
		byte[] bytes = str.getBytes(Charset.forName("ISO-8859-1"));
		String utf8 = decodeStrict(bytes, "UTF-8");
		if (utf8 != null) {
			return utf8;
		}
		String gbk = decodeStrict(bytes, "GBK");
		return gbk != null ? gbk : str;
	}

	private static String decodeStrict(byte[] bytes, String charset) {
		try {
			// REPORT on both kinds of error makes bad input throw instead of turning into
			// replacement chars, so null marks a failed decoding.
			return Charset.forName(charset).newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(bytes)).toString();
		} catch (CharacterCodingException e) {
			return null;
		}
	}
}
