/*
 * Application subclass that runs the JSMainAPP setup, then AndroidKit's application hook, and
 * finally registers the app key, redirect URL and scheme with the MDKMomo default instance.
 */
package com.ixlelin.TripleDefense;

import android.util.Log;

import com.talvetra.gamesdk.api.MDKMomo;

public class SdkApplication extends JSMainAPP {

	public static final String AppKey = "YOUR_MOMO_APP_KEY";
	public static final String Scheme = "com.wemomo.game.TD";
	public static final String RedirectUrl = "http://www.talvetra.com";
	

	@Override
	public void onCreate() {
		super.onCreate();
		AndroidKit.onApplicationCreate(this);
		Log.e("SdkApplication", "SdkApplication onCreate");
		MDKMomo.defaultMDKMomo().registerWithAppinfo(AppKey, RedirectUrl, Scheme, getApplicationContext());
	}

}
