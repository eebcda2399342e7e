package com.baidu.sapi2.model;

/**
 * Stand-in for the Baidu account SDK's (SAPI) reply to a phone registration: the new session.
 */
public class PhoneRegResponse {
	public String mBduss;
	public String mPtoken;
	public String mStoken;
}
