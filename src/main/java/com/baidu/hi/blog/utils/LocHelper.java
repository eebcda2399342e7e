/*
 * Static location helpers: one reads the last position cached by the best enabled provider for
 * fine accuracy at low power, and the other sends the user to a system settings screen when GPS is
 * off.
 */
package com.baidu.hi.blog.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

public class LocHelper {
	
    /**
	 * 获取位置
	 * @return
	 */
	public static Location getLocation(Context context) {
    	Criteria criteria = new Criteria();
    	criteria.setAccuracy(Criteria.ACCURACY_FINE);
    	criteria.setAltitudeRequired(false);
    	criteria.setBearingRequired(false);
    	criteria.setCostAllowed(true);
    	criteria.setPowerRequirement(Criteria.POWER_LOW);
		LocationManager LocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Passing true limits the choice to providers that are currently enabled; null comes back
		// when none fits.
		String provider = LocationManager.getBestProvider(criteria, true); // 获取最合适的位置提供者
		// 获取最近一次已知位置
		Location location = null;
		if (provider != null) {
			// No new fix is requested, so the result may be old, or null if the provider has no
			// cached position.
			location = LocationManager.getLastKnownLocation(provider);
		}
		return location;
	}
     
	/**
	 * 打开手机GPS设置页面
	 */
    public static void openGPSSettings(Activity activity) {  
         LocationManager alm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);  
         boolean isEnabled = alm.isProviderEnabled(LocationManager.GPS_PROVIDER);
         // Nothing opens when GPS is already on; otherwise the result returns through
         // onActivityResult with request code 0.
         if (!isEnabled)
        {
             Intent intent = new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS);
             activity.startActivityForResult(intent, 0);
        }
  }
     
}
