/*
 * Reads device facts from Build and from the TelephonyManager fetched in the constructor,
 * returning the NULL placeholder string when a value is empty or not recognised. The static
 * getters need no instance, while the others need a DeviceInfo built with a Context.
 */
package com.ixderex.mp3.android.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 
 * Android设备常用信息 
 */
public class DeviceInfo {
	/** 
	* 取不到值时返回的占位字符串  
	*/ 
	public static final String NULL = "NULL";

	/**
	 * Cache for getSdkVersionInt; -1 marks it as not yet read.
	 */
	private static int sdkVersionInt = -1;

	Context context;

	TelephonyManager telephonyManager;

	public DeviceInfo(Context context) {
		this.context = context;
		this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** 
	* 手机型号  
	*/ 
	public static String getPhoneVersion() {
		String version = Build.MODEL;
		return version == null || version.length() == 0 ? NULL : version;
	}

	/** 
	 * Android OS 版本号
	 */
	public static String getSdkVersion() {
		String version = Build.VERSION.RELEASE;
		return version == null || version.length() == 0 ? NULL : version;
	}

	/** 
	* 手机类型 
	*/ 
	public String getPhoneType() {
		String phoneType;
		int type = this.telephonyManager.getPhoneType();
		// Only the GSM type is named; every other phone type returns NULL.
		if(type == TelephonyManager.PHONE_TYPE_GSM) {
			phoneType = "GSM";
		} else { 
			phoneType = NULL;
		}

		return phoneType;
	}

	/** 
	* 设备ID  
	*/  
	public String getDeviceId() {
		String deviceId = this.telephonyManager.getDeviceId();
		return deviceId == null || deviceId.length() == 0 ? NULL : deviceId;
	}

	public String getNetworkType() {
		// Only the type codes 1, 2 and 3 are named; any other code keeps this "NULL" value.
		String networkType = "NULL";
		int type = this.telephonyManager.getNetworkType();
		switch(type) {
			case 1:
				networkType = ("GPRS");
				break;
			case 2:
				networkType = ("EDGE");
				break;
			case 3:
				networkType = ("UMTS");
				break;
			default:
		}
		return networkType;
	}

	/**
	 * @return 返回当前SDK版本号
	 */
	public static int getSdkVersionInt() {
		if (sdkVersionInt <= 0) {
			// Parsed once and then reused; parseInt throws NumberFormatException if the string is
			// not an integer.
			sdkVersionInt = Integer.parseInt(Build.VERSION.SDK);
		}

		return sdkVersionInt;
	}
}
