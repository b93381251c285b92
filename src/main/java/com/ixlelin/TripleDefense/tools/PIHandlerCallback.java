/*
 * Runs on the game's handler thread and turns each message code posted by JSPlugin into a call on
 * a shared account center object. _instance builds the single callback on first use and
 * initialises the helper classes with the given context. If setAC was never called, it creates the
 * account center by reflection and marks it as recreated, which changes how OPEN_CG behaves. An
 * account center passed to setAC later is used by the handler cases but never gets init, and every
 * case assumes accountCenter is non-null.
 */
package com.ixlelin.TripleDefense.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixlelin.TripleDefense.PICGDialogCtr;
import com.ixlelin.TripleDefense.TripleDefenseProxyActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.sollera.accountkit.AccountCenterBase;
import com.sollera.accountkit.utils.PILog;
import com.sollera.accountkit.utils.PIRWer;
import com.unity3d.player.UnityPlayer;

public class PIHandlerCallback implements Handler.Callback {
	private static PIHandlerCallback callback;
	/**
	 * Set by the private constructor, so it holds the context from the first _instance call; later
	 * calls keep it.
	 */
	public static Context context;

	public static AccountCenterBase accountCenter;
	public static void setAC(AccountCenterBase ac){
		Log.e("PIHandlerCallback", "PIHandlerCallback setAC");
		accountCenter = ac;
	}
	
	/**
	 * Only the first call does any work; later calls return the existing callback and ignore their
	 * argument.
	 */
	public static PIHandlerCallback _instance(Context context ) {
		if (callback == null ) {
			callback = new PIHandlerCallback(context);
			
			//初始化
			PIAccountCenter.actionInit(context);
			PIRWer.instance(context);
			
			AccountCenterBase.setContext(context);
			
			//如果没有设置AC那么就通过反射重新创建一个AC
			if(accountCenter==null){
				// PIHandlerCallback.context equals the argument here, because the constructor
				// above has just stored it.
				AccountCenterBase.setContext(PIHandlerCallback.context);
				final String name = "com.sollera.accountkit.AccountCenter";
				Class<?> clazz;
				try {
					clazz = Class.forName(name);
					// newInstance needs a public no-argument constructor. On any failure
					// accountCenter stays null, and the init call below then throws
					// NullPointerException.
					accountCenter = (AccountCenterBase) clazz.newInstance();
					// Marks the reflective path, so OPEN_CG skips the CG dialog and queues a login
					// instead.
					reCreateAC = true;
				} catch (Exception e) {
					Log.e("AccountCenter", "AccountCenter create error:"+name);
					e.printStackTrace();
				}
			}
			
			Log.e("jstw", "context.getPackageName():"+ context.getPackageName());
			// init receives a bridge whose UnitySendMessage forwards its three strings unchanged
			// to UnityPlayer.
			accountCenter.init(new AccountCenterBase.PIExpandInterface() {
				 @Override
				 public void UnitySendMessage(String str0, String str1, String str2) {
					 UnityPlayer.UnitySendMessage(str0, str1, str2);
				 }
				 });
		}
		return callback;
	}
	
	/**
	 * Message codes shared with JSPlugin. Each must stay unique, because handleMessage switches on
	 * them.
	 */
	public final static int ADD_FRIEND = 20;
	public final static int BIND_ACCOUNT = 21;
	public final static int BUY_PRODUCT = 18;
	public final static int CANCELLATION = 15;
	public final static int CLEAR_PREFERENCES_DATA = 27;
	public final static int DIS_CONNECT = 8;
	public final static int FAQ = 28;
	public final static int FRIEND_LIST = 12;
	public final static int GETMACHINE = 23;
	public final static int GUEST_LOGIN = 11;
	public final static int INVITE_FRIEND = 19;

	public final static int KEY_BACK = 6;
	public final static int LOGOUT = 4;
	public final static int NEARBY_PLAYER = 14;

	public final static int NOTIFICATION = 25;
	public final static int OPEN_AC = 2;
	public final static int OPEN_LOGIN = 1;
	public final static int OPEN_SLIST = 3;
	public final static int OPEN_CG = 0;
	
	public final static int PLAYER_NAME = 10;
	public final static int RANK_LIST = 17;
	public final static int RELOGIN = 9;

	public final static int SAVE_PREFERENCES = 26;
	public final static int SHOW_ALERT = 22;
	
	public final static int SHOW_PURCHASE = 7;
	public final static int TIE_BA = 24;
	
	public final static int TRACK_VIEW = 5;
	
	public final static int USERS_INFO = 16;
	
	public final static int USER_INFO = 13;
	
	public final static int SHARE = 29;
	
	private static boolean reCreateAC = false;
	/**
	 * Set once the CG dialog has been shown; until then KEY_BACK does nothing.
	 */
	public static boolean couldExit = false;
	
	private PIHandlerCallback(Context context ) {
		PIHandlerCallback.context = context;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case OPEN_CG:
			// The login is posted as a new OPEN_LOGIN message rather than run inline, so it runs
			// after this message is finished.
			if(reCreateAC){
				
				//直接给个open login
				JSPlugin.getHandler().sendEmptyMessage(PIHandlerCallback.OPEN_LOGIN);
				
			} else {
				PICGDialogCtr cgdialog = new PICGDialogCtr(context);
				cgdialog.showDialog();
				couldExit = true;
			}
			break;
		case KEY_BACK:
			if(couldExit){
				PITools.showExitDialog(context);
			}
			break;
		case OPEN_LOGIN:
			PILog.logcat("log", "login");
			PITools.showWifiDialog(context,true);
			break;
		case GUEST_LOGIN:
			accountCenter.guestlogin();
			break;
		case OPEN_AC:			
			accountCenter.showAccountCenter();
			break;
		case OPEN_SLIST:
			accountCenter.serverlist();
			break;
		case PLAYER_NAME:
			accountCenter.sendPlayerName(msg);
			break;
		case RELOGIN:
			accountCenter.relogin(msg);
			break;
		case DIS_CONNECT:
			// context must be an Activity, because the next step casts it to finish the current
			// screen.
			Intent i1 = new Intent(context, TripleDefenseProxyActivity.class);
			context.startActivity(i1);
			((Activity)context).finish();
			break;
		case CANCELLATION:
			accountCenter.userCancellation();
			break;
			
		case LOGOUT:
			accountCenter.logout(msg);
			break;
			
		case TRACK_VIEW:
			// obj must be the String that SendTrackView posts; anything else fails the cast.
			EasyTracker.getTracker().trackView((String) msg.obj);
			break;
			
		case SHOW_PURCHASE:{
			// purchase receives only the two ints, wrapped under the keys "arg1" and "arg2"; its
			// other arguments are null or 0.
			Bundle b = new Bundle();
			b.putInt("arg1", msg.arg1);
			b.putInt("arg2", msg.arg2);
			accountCenter.purchase(null, null, null, 0, null, b);
			}
			break;

		case NEARBY_PLAYER:
			accountCenter.getNearbyPlayer(msg.arg1);
			break;
			
		case USER_INFO:
			accountCenter.userinfo(msg.obj);
			break;
			
		case USERS_INFO:
			accountCenter.usersinfo(msg.obj);
			break;
			
		case FRIEND_LIST:
			accountCenter.getFriendList(msg.arg1);
			break;
			
		case RANK_LIST:
			accountCenter.getRank(msg.arg1, msg.arg2);
			break;
			
		case BUY_PRODUCT:
			accountCenter.buyProduct(msg.arg1);
			break;
			
		case ADD_FRIEND:
			accountCenter.addFriend(msg.obj);
			break;
			
		case INVITE_FRIEND:
			accountCenter.inviteFriend(msg.obj);
			break;
			
		case BIND_ACCOUNT:
			accountCenter.bindAccount();
			break;
			
		case SHOW_ALERT:
			accountCenter.ShowServerInfo(msg.obj);
			break;
			
		case NOTIFICATION:
			accountCenter.setNotification(msg.arg1);
			break;
			
		case SAVE_PREFERENCES:
			accountCenter.SavePreferences(msg.obj);
			break;
			
		case CLEAR_PREFERENCES_DATA:
			accountCenter.ClearPreferencesData();
			break;
			
		case TIE_BA:
			accountCenter.launchToTieBa();
			break;
			
		case SHARE:
			accountCenter.shareMsg(msg.obj);
			break;
			
		case FAQ:
			accountCenter.showFAQ();
			break;
			
		case GETMACHINE:
			accountCenter.GetAndroidMachine();
			break;
			
			
			default:
				break;
		}
		return false;
	}

}
