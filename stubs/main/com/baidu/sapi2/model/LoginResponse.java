package com.baidu.sapi2.model;

/**
 * Stand-in for the Baidu account SDK's (SAPI) login reply: the account and its new session.
 */
public class LoginResponse {
	public String mUsername;
	public String mUid;
	public String mBduss;
	public String mEmail;
	public String mPtoken;
	public String mStoken;
	public String mAuth;
	public boolean mWeakPass;
	public String mVcodeStr;
}
