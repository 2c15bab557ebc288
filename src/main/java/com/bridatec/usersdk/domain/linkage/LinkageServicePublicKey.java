package com.bridatec.usersdk.domain.linkage;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a list of PublicKey entries that starts empty. getResult therefore returns a list rather
 * than null unless setResult(null) is called.
 */
public class LinkageServicePublicKey {
	List<PublicKey> result = new ArrayList<PublicKey>();

	public List<PublicKey> getResult() {
		return result;
	}

	public void setResult(List<PublicKey> result) {
		this.result = result;
	}
}
