/*
 * Wraps Root in a field named root, the outer object of the region data.
 */
package com.bridatec.vaneye2.address.domain;

/**
 * The whole of city_json.txt: {"root": {...}}.
 */
public class RootBean {
	private Root root;

	public Root getRoot() {
		return root;
	}

	public void setRoot(Root root) {
		this.root = root;
	}
}
