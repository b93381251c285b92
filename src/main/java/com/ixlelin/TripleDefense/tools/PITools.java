/*
 * Builds the dialogs that PIHandlerCallback shows for the back key and for login, reading their
 * texts from string resources through getResString. Every quit or exit button casts the given
 * context to Activity and finishes it, so callers must pass an Activity. showWifiDialog uses the
 * network state to decide whether to warn first or go straight to accountCenter.login.
 */
package com.ixlelin.TripleDefense.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.bugsense.trace.BugSenseHandler;
import com.ixlelin.TripleDefense.R;
import com.sollera.accountkit.utils.PIGlobalTools;
import com.sollera.accountkit.utils.PILog;

public class PITools {
	public static void showExitDialog(final Context context ){
		PILog.logcat("PITools", "showExitDialog");
		try {
			AlertDialog.Builder exitDialog = new AlertDialog.Builder(context);
			exitDialog.setPositiveButton(PITools.getResString(context, R.string.exit),
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which ) {
							((Activity) context).finish();
						}
					});
			exitDialog.setNegativeButton(PITools.getResString(context, R.string.cancel),
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which ) {
							dialog.dismiss();
						}
					});
			exitDialog.setTitle(PITools.getResString(context, R.string.exit_title));
			// Not cancelable, so back presses and outside taps cannot close it; the user must
			// choose one of the two buttons.
			exitDialog.setCancelable(false);
			exitDialog.show();
			exitDialog.create();
		} catch (Exception e) {
			e.printStackTrace();
			BugSenseHandler.sendException(e);
			PILog.logcat("PITools", "Exception:" + e.getMessage());
		}
	}
	
	
	/**
	 * Falls back to "N/A" when the resource resolves to an empty string, so no label is blank; an
	 * unknown id throws from getString instead.
	 */
	public static String getResString(Context context,int i){
		String str  = context.getResources().getString(i);
		if(str  == null || str.equals(""))
			str = "N/A";
		return str;
	}
	
	/**
	 * With login false, accountCenter.login runs at once and the network state is never checked.
	 */
	public static void showWifiDialog(final Context context,final boolean login){
		if(!login){
			PIHandlerCallback.accountCenter.login();
		}else{
			int state = PIGlobalTools.getNetState(context);
			Log.e("js", "js wifi :" + state);
			// States 0 and 1, or anything lower, get a quit-only dialog; 3 warns but lets the user
			// go on; any other value, such as 2, logs in directly.
			if (state <= 1){
				String str  = PITools.getResString(context,R.string.no_wifi_no_3g);
				AlertDialog.Builder wifiDialog = new AlertDialog.Builder(context)
						.setTitle(str)
						.setMessage(
								PITools.getResString(context, R.string.no_wifi_no_3g_paraphrase))
						.setNegativeButton(PITools.getResString(context,R.string.quit), new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which ) {
								((Activity) context).finish();
							}
						});
				// Cancelable, so closing it with back leaves the game running without starting
				// login.
				wifiDialog.setCancelable(true);
				wifiDialog.show();
			}else if(state==3){
				String str  = PITools.getResString(context,R.string.no_wifi);
				AlertDialog.Builder wifiDialog = new AlertDialog.Builder(context)
						.setTitle(str)
						.setMessage(
								PITools.getResString(context, R.string.no_wifi_paraphrase))
						.setPositiveButton(PITools.getResString(context,R.string.go_on), new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which ) {
								// Only this button continues to login; in this branch, quitting or
								// cancelling never reaches accountCenter.login.
								dialog.dismiss();
								PIHandlerCallback.accountCenter.login();
							}
						})
						.setNegativeButton(PITools.getResString(context,R.string.quit), new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which ) {
								((Activity) context).finish();
							}
						});
				wifiDialog.setCancelable(true);
				wifiDialog.show();
			}else{
				PIHandlerCallback.accountCenter.login();
			}
		}
	}
}
