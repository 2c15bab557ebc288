// Stand-in for Umeng update (com.umeng.update), an update service: what the update server said about a newer version.
package com.umeng.update;

public class UpdateResponse {
	public boolean hasUpdate;
	public String version;
	public String updateLog;
}
