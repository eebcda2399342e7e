package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's fix: type, bd09ll coordinates, address and, in a reply to
 * requestPoi, the places near it as JSON {"p":[{"name","x","y","dis","addr","tel"}]}.
 */
public class BDLocation {

	/** 网络定位结果 **/
	public static final int TypeNetWorkLocation = 161;

	int locType;
	double latitude;
	double longitude;
	String addrStr;
	String poi;

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public boolean hasPoi() {
		return poi != null;
	}

	public String getPoi() {
		return poi;
	}
}
