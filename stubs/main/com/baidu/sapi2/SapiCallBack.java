package com.baidu.sapi2;

/**
 * Stand-in for the callback of the Baidu account SDK (SAPI): one reply to one request, a result code
 * (0 success) and its payload.
 */
public interface SapiCallBack {
	void onEvent(int code, Object obj);
}
