/*
 * Checks IRProvider against a temporary protocol file: command codes are looked up and joined into
 * one array, a missing file gives null, and a single hex line is read back as scan data.
 */
package com.bridatec.ir;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import org.junit.Test;

/**
 * IR codes are looked up in a protocol file for the commands of a control screen.
 */
public class IRProviderTest {

	@Test
	public void theCodesOfTheCommandsAreLookedUp() throws Exception {
		File protocol = File.createTempFile("irprotocol", ".irp");
		FileWriter w = new FileWriter(protocol);
		w.write("POWER.ON=a1 01\nPOWER.OFF=a100\nTEMP.26=b21a\nMUTE=c3\n");
		w.close();
		ArrayList<IRCommand> ac = new ArrayList<IRCommand>();
		ac.add(new IRCommand("POWER", "ON"));
		ac.add(new IRCommand("TEMP", "26"));
		ac.add(new IRCommand("MUTE", ""));
		ac.add(new IRCommand("SWING", "1"));
		// The expected bytes follow the command order: POWER.ON gives a1 01 despite its space,
		// TEMP.26 gives b2 1a, MUTE with an empty value matches the bare key, and SWING.1, absent
		// from the file, adds nothing.
		assertArrayEquals(new byte[] { (byte) 0xa1, 0x01, (byte) 0xb2, 0x1a, (byte) 0xc3 }, IRProvider.getIRData(protocol.getPath(), ac));
		assertNull(IRProvider.getIRData(protocol.getPath() + ".missing", ac));

		FileWriter scan = new FileWriter(protocol);
		scan.write("0102ff\n");
		scan.close();
		assertArrayEquals(new byte[] { 1, 2, (byte) 0xff }, IRProvider.getScanIRData(protocol.getPath()));
		protocol.delete();
	}
}
