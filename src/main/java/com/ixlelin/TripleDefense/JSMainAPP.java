/*
 * Application base class that reacts to a low-memory callback by logging it and sending a
 * MemoryWarning message, with an empty payload, to the Unity object named Reciever.
 */
package com.ixlelin.TripleDefense;

import android.app.Application;

import com.sollera.accountkit.utils.PILog;
import com.unity3d.player.UnityPlayer;

public class JSMainAPP extends Application {
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		PILog.logcat("JSMainAPP", "onLowMemory");
		UnityPlayer.UnitySendMessage("Reciever", "MemoryWarning", "");
	}


	@Override
	public void onCreate() {
		super.onCreate();
		
	}

}
