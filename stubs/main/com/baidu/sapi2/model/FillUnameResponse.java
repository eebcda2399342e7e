package com.baidu.sapi2.model;

/**
 * Stand-in for the Baidu account SDK's (SAPI) reply to fill-username: the session of the account.
 */
public class FillUnameResponse {
	public String mBduss;
	public String mPtoken;
	public String mStoken;
}
