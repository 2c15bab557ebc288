/*
 * encode writes the 4-byte header, the token, the options and the payload; decode reads the same
 * layout back and returns null for malformed input. Options are delta-coded, so encode writes
 * every Uri-Path before any Uri-Query to keep the option numbers rising. Fields are public and
 * mutable, and callers set token, path and payload directly.
 */
package com.bridatec.configsdk.coap;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * A CoAP message (RFC 7252) as the config SDK sends it over UDP to a gateway: version 1, a type,
 * a code, a message id, a token, Uri-Path and Uri-Query options and a payload after 0xFF.
 */
public class CoapMessage
{

	public static final int CON = 0;
	public static final int NON = 1;
	public static final int ACK = 2;
	public static final int RST = 3;

	public static final int GET = 0x01;
	public static final int POST = 0x02;
	public static final int PUT = 0x03;
	/**
	 * Response codes are class << 5 | detail: 0x44 is 2.04 and 0x45 is 2.05.
	 */
	public static final int CHANGED = 0x44;
	public static final int CONTENT = 0x45;

	private static final int OPTION_URI_PATH = 11;
	private static final int OPTION_URI_QUERY = 15;
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public int type;
	public int code;
	public int messageId;
	public byte[] token = new byte[0];
	public final List<String> path = new ArrayList<String>();
	public final List<String> query = new ArrayList<String>();
	public byte[] payload = new byte[0];

	public CoapMessage(int type, int code, int messageId)
	{
		this.type = type;
		this.code = code;
		// Only the low 16 bits are kept; for example 0x12345 becomes 0x2345.
		this.messageId = messageId & 0xFFFF;
	}

	/**
	 * The path as one text, segments joined by "/".
	 */
	public String getPath()
	{
		// For example the segments endpoint and new give endpoint/new; an empty path gives an
		// empty text.
		StringBuilder sb = new StringBuilder();
		for (String s : path)
		{
			if (sb.length() > 0)
			{
				sb.append('/');
			}
			sb.append(s);
		}
		return sb.toString();
	}

	public byte[] encode()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The first byte holds version 1 in its top two bits, then the type and the token length;
		// for example CON with a 2-byte token gives 0x42. The token length must fit the low four
		// bits, and decode accepts at most 8.
		out.write(0x40 | (type << 4) | token.length);
		out.write(code);
		out.write(messageId >> 8);
		out.write(messageId & 0xFF);
		out.write(token, 0, token.length);
		// last is the previous option number, and each option stores only its difference from it.
		int last = 0;
		for (String s : path)
		{
			last = writeOption(out, last, OPTION_URI_PATH, s.getBytes(UTF8));
		}
		for (String s : query)
		{
			last = writeOption(out, last, OPTION_URI_QUERY, s.getBytes(UTF8));
		}
		// The 0xFF marker is written only when the payload is non-empty, since CoAP forbids a
		// marker with nothing after it.
		if (payload != null && payload.length > 0)
		{
			out.write(0xFF);
			out.write(payload, 0, payload.length);
		}
		return out.toByteArray();
	}

	private static int writeOption(ByteArrayOutputStream out, int last, int number, byte[] value)
	{
		// For example the Uri-Path endpoint, as the first option, has delta 11 and length 8,
		// giving the header byte 0xB8. A Uri-Query with no path before it has delta 15, written as
		// nibble 13 plus one extended byte 2.
		int delta = number - last;
		int len = value.length;
		out.write((nibble(delta) << 4) | nibble(len));
		writeExtended(out, delta);
		writeExtended(out, len);
		out.write(value, 0, len);
		return number;
	}

	private static int nibble(int n)
	{
		// A value below 13 fits the nibble itself; 13 to 268 uses 13 plus one extended byte;
		// larger values use 14 plus two bytes.
		return n < 13 ? n : (n < 269 ? 13 : 14);
	}

	private static void writeExtended(ByteArrayOutputStream out, int n)
	{
		if (n >= 269)
		{
			out.write((n - 269) >> 8);
			out.write((n - 269) & 0xFF);
		}
		else if (n >= 13)
		{
			out.write(n - 13);
		}
	}

	/**
	 * Reads the first length bytes of buf; null when they are no CoAP message.
	 */
	public static CoapMessage decode(byte[] buf, int length)
	{
		// The header needs at least 4 bytes, and the top two bits of the first byte must hold
		// version 1.
		if (buf == null || length < 4 || length > buf.length || (buf[0] & 0xC0) != 0x40)
		{
			return null;
		}
		int tkl = buf[0] & 0x0F;
		if (tkl > 8 || 4 + tkl > length)
		{
			return null;
		}
		CoapMessage m = new CoapMessage((buf[0] >> 4) & 0x03, buf[1] & 0xFF, ((buf[2] & 0xFF) << 8) | (buf[3] & 0xFF));
		m.token = new byte[tkl];
		System.arraycopy(buf, 4, m.token, 0, tkl);
		int pos = 4 + tkl;
		int number = 0;
		while (pos < length)
		{
			int b = buf[pos++] & 0xFF;
			if (b == 0xFF)
			{
				m.payload = new byte[length - pos];
				System.arraycopy(buf, pos, m.payload, 0, m.payload.length);
				break;
			}
			int[] delta = readExtended(buf, pos, length, b >> 4);
			if (delta == null)
			{
				return null;
			}
			// The length's extended bytes follow the delta's, so reading starts where the delta
			// ended. A value running past length rejects the whole message, while options other
			// than Uri-Path and Uri-Query are skipped.
			int[] len = readExtended(buf, delta[1], length, b & 0x0F);
			if (len == null || len[1] + len[0] > length)
			{
				return null;
			}
			number += delta[0];
			String value = new String(buf, len[1], len[0], UTF8);
			if (number == OPTION_URI_PATH)
			{
				m.path.add(value);
			}
			else if (number == OPTION_URI_QUERY)
			{
				m.query.add(value);
			}
			pos = len[1] + len[0];
		}
		return m;
	}

	/**
	 * Value of a 4-bit option field with its extended bytes, and the position after them.
	 */
	private static int[] readExtended(byte[] buf, int pos, int length, int n)
	{
		// Returns {value, next position}, or null when the extended bytes are missing or the
		// nibble is 15. For example nibble 14 with the bytes 00 1F gives 269 + 31 = 300.
		if (n == 13)
		{
			return pos < length ? new int[] { (buf[pos] & 0xFF) + 13, pos + 1 } : null;
		}
		else if (n == 14)
		{
			return pos + 1 < length ? new int[] { (((buf[pos] & 0xFF) << 8) | (buf[pos + 1] & 0xFF)) + 269, pos + 2 } : null;
		}
		else if (n == 15)
		{
			return null;
		}
		return new int[] { n, pos };
	}
}
