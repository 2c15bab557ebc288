package com.bridatec.usersdk.domain.linkage;

/**
 * Holds a single topicApp string for a virtual device; toString prints it, or "null" when it is
 * unset.
 */
public class VirtualDeviceInfo {
	private String topicApp;

	public String getTopicApp() {
		return topicApp;
	}

	public void setTopicApp(String topicApp) {
		this.topicApp = topicApp;
	}

	@Override
	public String toString() {
		return "VirtualDeviceInfo [topicApp=" + topicApp + "]";
	}

}
