/*
 * Classifies the active network. No network, or one that is not connected, gives 0. A mobile-type
 * network gives 3, and every other connected type gives 2.
 */
package com.sollera.accountkit.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class PIGlobalTools {
	/**
	 * 网络状态：0 没有网络，2 Wi-Fi 等非计费网络，3 移动数据
	 */
	public static int getNetState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_MOBILE ? 3 : 2;
	}
}
