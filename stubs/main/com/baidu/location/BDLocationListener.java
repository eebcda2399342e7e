package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener: a position fix, and the places near it.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
