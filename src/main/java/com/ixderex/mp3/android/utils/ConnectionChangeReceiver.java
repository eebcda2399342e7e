/*
 * Turns each connectivity broadcast into at most one callback on the registered
 * NetworkStateListener, based on the active network. Wifi reports its type name with null extra
 * info, mobile adds the network's extra info, no active network reports two nulls, and any other
 * type gives no callback.
 */
package com.ixderex.mp3.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络变化时的广播接收器，把当前网络的类型（wifi / mobile，未连接时为 null）回调给监听者
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	public interface NetworkStateListener {

		public void onStateChange(String connectionType, String extraInfo);
	}

	/**
	 * May stay unset; every callback is skipped while it is null.
	 */
	NetworkStateListener stateListener;

	public void setNetworkStateListener(NetworkStateListener stateListener) {

		this.stateListener = stateListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null) {
			// Type names are compared ignoring case, but the listener gets the name exactly as the
			// system returned it.
			if ("wifi".equalsIgnoreCase(activeNetInfo.getTypeName())) {
				if (this.stateListener != null) {
					this.stateListener.onStateChange(activeNetInfo
							.getTypeName(), null);
				}
			} else {
				if ("mobile".equalsIgnoreCase(activeNetInfo.getTypeName())) {
					if (this.stateListener != null) {
						this.stateListener.onStateChange(activeNetInfo
								.getTypeName(), activeNetInfo.getExtraInfo());
					}
				}
			}
		} else {
			if (this.stateListener != null) {
				this.stateListener.onStateChange(null, null);
			}
		}
	}

}
