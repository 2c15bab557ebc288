/*
 * ModeId subtype adding nothing; its int constructor forwards the value to ModeId.
 */
package com.bridatec.usersdk.domain.linkage;

import com.bridatec.usersdk.domain.mode.ModeId;

public class LinkageMode extends ModeId{
	public LinkageMode() {
		super();
	}
	public LinkageMode(int modeId) {
		super(modeId);
	}
}
