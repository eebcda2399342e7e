package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's request options.
 */
public class LocationClientOption {

	public static final int NetWorkFirst = 2;

	int scanSpan;
	int poiNumber = 10;
	float poiDistance = 1000;
	boolean poiExtraInfo;

	/**
	 * The stand-in device has no GPS: its fixes are network fixes whatever the option.
	 */
	public void setOpenGps(boolean openGps) {
	}

	/**
	 * Its positions are given in bd09ll, the type the app asks for.
	 */
	public void setCoorType(String coorType) {
	}

	public void setPriority(int priority) {
	}

	public void setProdName(String prodName) {
	}

	/**
	 * A fix every scanSpan ms while started; below 1000 a single fix.
	 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setPoiNumber(int poiNumber) {
		this.poiNumber = poiNumber;
	}

	/**
	 * In metres.
	 */
	public void setPoiDistance(float poiDistance) {
		this.poiDistance = poiDistance;
	}

	/**
	 * With extra info each place carries its address and telephone.
	 */
	public void setPoiExtraInfo(boolean poiExtraInfo) {
		this.poiExtraInfo = poiExtraInfo;
	}
}
