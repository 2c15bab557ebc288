/*
 * Sends the test or confirm infrared command for the current protocol, reading each one from a
 * file named Test.bin or Confirm.bin inside that protocol's folder under the scan-protocol
 * directory.
 */
package com.bridatec.vaneye2.ir;

import android.content.Context;

import com.bridatec.ir.IRProvider;

import java.io.File;

public class IRSmartMatch extends IRBaseControl {

	private static final String SCANNER_KEY_TEST = "Test.bin";
	private static final String SCNNER_KEY_CONFIRM = "Confirm.bin";

	public IRSmartMatch(Context context) {
		super(context);
	}

	public void sendTestCmd() {
		sendCommand(getScannerTestData(getProtocol()));
	}

	public void sendConfirmCmd() {
		sendCommand(getScannerConfirmData(getProtocol()));
	}

	private byte[] getScannerTestData(String protocolId) {

		// No separator is added between the directory and the protocol id, so the directory
		// constant has to end with one.
		String testPath = getScanProtocolDirFilePath() + protocolId
				+ File.separator + SCANNER_KEY_TEST;

		byte[] testData = IRProvider.getScanIRData(testPath);

		return testData;

	}

	private byte[] getScannerConfirmData(String protocolId) {

		String confirmPath = getScanProtocolDirFilePath() + protocolId
				+ File.separator + SCNNER_KEY_CONFIRM;

		byte[] confirmData = IRProvider.getScanIRData(confirmPath);

		return confirmData;
	}

	private String getScanProtocolDirFilePath() {
		return IrAppConstants.PROTOCOL_ELCE_SCAN_PROTOCOL_DIR;
	}
}
