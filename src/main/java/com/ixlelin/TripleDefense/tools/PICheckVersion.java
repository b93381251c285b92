/*
 * Compares the installed versionCode with a version number fetched over HTTP. When asked, it
 * downloads the newer package into private storage and launches the system installer. checkVersion
 * must run first, because it appends the fetched number and ".apk" to AccountCenterBase.apkurl,
 * which downloadAndInstall then reads. Both methods make blocking network calls.
 */
package com.ixlelin.TripleDefense.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.bugsense.trace.BugSenseHandler;
import com.sollera.accountkit.AccountCenterBase;
import com.sollera.accountkit.utils.PILog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PICheckVersion {
	/**
	 * version_net is set once the response parses and version_local after that; both stay 0 if a
	 * check fails before those steps.
	 */
	public static int version_local = 0, version_net = 0;
	
	public static boolean checkVersion(Context context ) {
		Log.e("check version", "check："+AccountCenterBase.verurl +"?" +System.nanoTime());
		try {
			// The nanoTime query string makes every request URL different, so a cache cannot
			// answer with an older version number.
			HttpGet httpRequest = new HttpGet(AccountCenterBase.verurl +"?" +System.nanoTime());
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
			//取出回应字符串
			String strResult = EntityUtils.toString(httpResponse.getEntity());
			// The body must be a bare integer apart from surrounding whitespace; anything else
			// throws, gets reported, and the method returns false.
			version_net = Integer.parseInt(strResult.trim());
			
			// For example, a fetched 42 turns the base URL into base followed by "42.apk".
			AccountCenterBase.apkurl += version_net + ".apk";
			PILog.logcat("check version", "apkurl:"+AccountCenterBase.apkurl);
				
			version_local = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			PILog.logcat("check version", "check version net:"+version_net+" local:"+version_local);
			
			// Only a strictly greater remote number reports an update; an equal or lower one
			// returns false.
			if (version_net > version_local) {
				return true;
			}
			else {
				PILog.logcat("check version", "retrun");
			}
		} catch (Exception e) {
			e.printStackTrace();
			BugSenseHandler.sendException(e);
		}
		return false;
	}
	
	public static void downloadAndInstall( Context context) {
		PILog.logcat("check version", "download");
		InputStream is = null;
		HttpURLConnection httpConnection = null;
		int apk_length = 0;
		URL url;
		try {
			PILog.logcat("apk url", AccountCenterBase.apkurl);
			url = new URL(AccountCenterBase.apkurl);
			httpConnection = (HttpURLConnection) url.openConnection();
			is = httpConnection.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(0);
		}
		
		// This is the same file that openFileOutput writes below, resolved now so the install
		// intent can point at it.
		File downloadFile = context.getFileStreamPath(".updateApk.apk");
		
		try {
			FileOutputStream out = context.openFileOutput(".updateApk.apk", Context.MODE_WORLD_READABLE);
			byte[] buffer = new byte[1024];
			int bufferLength = 0;

			// Copies in 1024-byte chunks until read returns -1 at end of stream, counting the
			// bytes in apk_length.
			while ((bufferLength = is.read(buffer)) > 0) {
				out.write(buffer, 0, bufferLength);
				apk_length += bufferLength;
			}

            if (apk_length == httpConnection.getContentLength()) {
				PILog.logcat("check version", "###  apk_length" + apk_length);
			}
			out.close();
			is.close();

			Intent install = new Intent();
			PILog.logcat("check version", "install");
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			install.setAction(Intent.ACTION_VIEW);
			
			
			// The package-archive MIME type makes ACTION_VIEW open the system installer.
			// FLAG_ACTIVITY_NEW_TASK lets the start succeed when context is not an Activity.
			install.setDataAndType(Uri.fromFile(downloadFile), "application/vnd.android.package-archive");
			context.startActivity(install);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The process exits whether or not the download and the install launch succeeded.
		System.exit(0);
	}

}
