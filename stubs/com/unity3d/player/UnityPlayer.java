// Stand-in for the Unity game engine's player, which is not rebuilt here. It shows a plain view
// where the game would render, and logs every message the Java side sends to the game under the
// tag "UnitySendMessage" as "object.method: text", so a run can read what the game was told.
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
	public static final String TAG = "UnitySendMessage";

	private final Bundle settings = new Bundle();

	public UnityPlayer(Activity activity) {
		super(activity);
		setBackgroundColor(0xFF1B3A2A);
		setFocusable(true);
	}

	/**
	 * Unity delivers this to the named GameObject; this stub only logs it.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i(TAG, gameObject + "." + method + ": " + message);
	}

	public Bundle getSettings() {
		return settings;
	}

	public void init(int glesMode, boolean trueColor8888) {
		Log.i(TAG, "init gles_mode=" + glesMode);
	}

	public View getView() {
		return this;
	}

	/**
	 * Empty here, unlike Unity, whose quit, pause and resume stop, suspend and resume the engine.
	 */
	public void quit() {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void configurationChanged(Configuration newConfig) {
	}

	public void windowFocusChanged(boolean hasFocus) {
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}
}
