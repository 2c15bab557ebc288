/*
 * Mutable bean pairing a user token string with a long expiry value; the no-arg constructor leaves
 * the token null and the expiry at 0.
 */
package com.bridatec.usersdk.domain;

public class LoginResult {
	/** 用户令牌 */
	private String user_token;
	/** 令牌过期时间 */
	private long   token_expired;
	
	public LoginResult() {
		super();
	}
	public LoginResult(String user_token, long token_expired) {
		super();
		this.user_token = user_token;
		this.token_expired = token_expired;
	}
	public String getUser_token() {
		return user_token;
	}
	public void setUser_token(String user_token) {
		this.user_token = user_token;
	}
	public long getToken_expired() {
		return token_expired;
	}
	public void setToken_expired(long token_expired) {
		this.token_expired = token_expired;
	}
	
}
