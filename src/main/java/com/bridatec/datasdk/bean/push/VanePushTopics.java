/*
 * Holds a string array of topics, null until setTopics stores one.
 */
package com.bridatec.datasdk.bean.push;

public class VanePushTopics {
	
	private String[] topics = null;

	public String[] getTopics() {
		return topics;
	}

	public void setTopics(String[] topics) {
		this.topics = topics;
	}
}
