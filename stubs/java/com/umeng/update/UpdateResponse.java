// Stand-in for Umeng update (com.umeng.update), an update service: what the update server said about a newer version; there is none here.
package com.umeng.update;

public class UpdateResponse {
}
