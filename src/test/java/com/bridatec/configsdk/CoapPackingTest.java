/*
 * Round-trips a CoapMessage through encode and decode, using option values long enough to need
 * extended lengths. It then feeds ConfigService.unpackGetDpdata whole receive buffers. A valid
 * acknowledgement padded with zeros still gives its response code, while short, malformed or
 * cut-off input gives null.
 */
package com.bridatec.configsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bridatec.configsdk.coap.CoapMessage;
import com.bridatec.configsdk.coap.CoapUnpackResp;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * CoAP options with long values, and the unpacking of a gateway's answer to a control command
 * (LocalControlTest sends one from a device screen).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CoapPackingTest {

	@Test
	public void longOptionsKeepTheirExtendedLengths() {
		// Under CoAP option encoding, a 20-byte value needs the one-byte length extension and a
		// 300-byte value needs the two-byte one.
		char[] mid = new char[20];
		char[] big = new char[300];
		Arrays.fill(mid, 'm');
		Arrays.fill(big, 'b');
		CoapMessage m = new CoapMessage(CoapMessage.NON, CoapMessage.GET, 0xBEEF);
		m.path.add(new String(mid));
		m.query.add(new String(big));
		byte[] buf = m.encode();
		CoapMessage back = CoapMessage.decode(buf, buf.length);
		assertEquals(CoapMessage.NON, back.type);
		assertEquals(0xBEEF, back.messageId);
		assertEquals(new String(mid), back.path.get(0));
		assertEquals(new String(big), back.query.get(0));
		assertEquals(0, back.payload.length);
	}

	@Test
	public void anAnswerInTheWholeReceiveBufferIsUnpacked() {
		CoapMessage ack = new CoapMessage(CoapMessage.ACK, CoapMessage.CHANGED, 7);
		byte[] buf = Arrays.copyOf(ack.encode(), 256); // the UDP sender hands on its whole buffer
		CoapUnpackResp resp = ConfigService.getInstance().unpackGetDpdata(buf);
		// 0x44 is CoAP code 2.04: class 2 in the top three bits and detail 4 in the low five.
		assertEquals(0x44, resp.getRes_code());

		assertNull(ConfigService.getInstance().unpackGetDpdata(new byte[256]));
		assertNull(ConfigService.getInstance().unpackGetDpdata(new byte[] { 0x40, 0x44 }));
		// 0x49 reads as version 1, type 0 and token length 9.
		assertNull(ConfigService.getInstance().unpackGetDpdata(new byte[] { 0x49, 0x44, 0, 1 })); // token longer than 8
		// 0xD1 is option delta 13, which needs one more byte, and length 1, but the buffer ends
		// there.
		assertNull(ConfigService.getInstance().unpackGetDpdata(new byte[] { 0x40, 0x44, 0, 1, (byte) 0xD1 })); // cut option
	}
}
