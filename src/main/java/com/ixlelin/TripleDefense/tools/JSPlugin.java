/*
 * Bridges calls arriving through the loaded native library to the game's Android handler thread.
 * Each static entry point packs its arguments into a Message: the what field is one of
 * PIHandlerCallback's codes, ints go in arg1/arg2, and strings or objects go in obj. The message
 * is posted to the handler that getHandler borrows from whichever game activity is active, and
 * PIHandlerCallback.handleMessage does the real work when it is dispatched. The chosen activity
 * must have set its static mainhandler before the first call, because every entry point
 * dereferences getHandler() directly.
 */
package com.ixlelin.TripleDefense.tools;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bugsense.trace.BugSenseHandler;
import com.ixlelin.TripleDefense.TripleDefenseActivity;
import com.ixlelin.TripleDefense.TripleDefenseNativeActivity;
import com.ixlelin.TripleDefense.TripleDefenseProxyActivity;
import com.sollera.accountkit.data.CharacterInfo;
import com.sollera.accountkit.utils.PILog;

import org.json.JSONObject;

public class JSPlugin {
	public JSPlugin(){
		PILog.logcat("JSPlugin", "JSPlugin init");
	}
	/**
	 * Cached once non-null and shared with getGameContext, which overwrites it on every call with
	 * the current activity's handler.
	 */
	public static Handler mainhandler;
	/**
	 * Picks the handler on first use: the native activity's when supportsNative is true, the plain
	 * activity's otherwise. If that handler is still null, nothing is cached and the next call
	 * looks again. Once a handler is cached, later changes to supportsNative are not seen here.
	 */
	public static Handler getHandler(){
		PILog.logcat("JSPlugin", "JSPlugin getHandler");
		if(mainhandler==null){
			if (TripleDefenseProxyActivity.supportsNative) {
				PILog.logcat("JSPlugin", "getHandler 1");
				mainhandler = TripleDefenseNativeActivity.mainhandler;
			}
			else {
				PILog.logcat("JSPlugin", "getHandler 2");
				mainhandler = TripleDefenseActivity.mainhandler;
			}
		}
		return mainhandler;
	}
	
	/**
	 * Unlike getHandler, this re-reads both the context and the handler from the selected activity
	 * every time, so it also refreshes the cached mainhandler as a side effect.
	 */
	public static Context getGameContext(){
		Context context = null;
		if(TripleDefenseProxyActivity.supportsNative){
			PILog.logcat("JSPlugin", "getGameContext 1");
			mainhandler = TripleDefenseNativeActivity.mainhandler;
			context = TripleDefenseNativeActivity.context;
		} else {
			PILog.logcat("JSPlugin", "getGameContext 2");
			mainhandler = TripleDefenseActivity.mainhandler;
			context = TripleDefenseActivity.context;
		}
		return context;
	}
	
	static{   
		// Runs when the class is first loaded, so the native library is in place before test1 can
		// be called; if the library is missing, class initialisation fails.
		PILog.logcat("JSPlugin", "JSPlugin loadLibrary");
    	System.loadLibrary("pideajni");
    }  
	
	//加载 cg
	public static void opencg(){
		PILog.logcat("JSPlugin", "jni opencg");
		// PIHandlerCallback answers OPEN_CG with the CG dialog, or, when its account center was
		// created by reflection, by queuing OPEN_LOGIN.
		getHandler().sendEmptyMessage(PIHandlerCallback.OPEN_CG);
	}
	
		
	//登录
	public static void _MomoLogin(boolean all){
		Log.e("JSPlugin", "jni1 _MomoLogin");
		// true asks for the full login flow, which first checks the network state in
		// PITools.showWifiDialog; false goes straight to guest login.
		if(all){
			getHandler().sendEmptyMessage(PIHandlerCallback.OPEN_LOGIN);
		} else {
			getHandler().sendEmptyMessage(PIHandlerCallback.GUEST_LOGIN);
		}
	}
	//账号中心
	public static void openAccountCenter(){
		PILog.logcat("JSPlugin", "jni openAccountCenter");
		getHandler().sendEmptyMessage(PIHandlerCallback.OPEN_AC);
	}	
	
	//注销
	public static void _MomoCancellation(){
		Log.e("JSPlugin", "jni2 _MomoCancellation");
		getHandler().sendEmptyMessage(PIHandlerCallback.CANCELLATION);
	}
	
	//获取用户信息
	public static void _MomoGetUserInfo(String str){
		Log.e("JSPlugin", "jni2 _MomoGetUserInfo userId:"+str);
		Message msg = new Message();
		msg.what = PIHandlerCallback.USER_INFO;
		// The raw string is passed on unchanged to accountCenter.userinfo.
		msg.obj = str;
		getHandler().sendMessage(msg);
	}
	
	//获取一组用户信息
	public static void _MomoGetUsersInfo(String str){
		Log.e("JSPlugin", "jni2 _MomoGetUsersInfo usersId:"+str);
		Message msg = new Message();
		msg.what = PIHandlerCallback.USERS_INFO;
		msg.obj = str;
		getHandler().sendMessage(msg);
	}
	
	
	//获取周边用户信息
	public static void _MomoGetNearbyUserInfo(int num){
		Log.e("JSPlugin", "jni2 _MomoGetNearbyUserInfo num:"+num);
		Message msg = new Message();
		msg.what = PIHandlerCallback.NEARBY_PLAYER;
		// The count travels in arg1 and is read back by the NEARBY_PLAYER case.
		msg.arg1 = num;
		getHandler().sendMessage(msg);
	}
	
	
	//获取好友列表
	public static void _MomoGetFriendList(int type){
		Log.e("JSPlugin", "jni2 _MomoGetFriendList friendType:"+type);
		Message msg = new Message();
		msg.what = PIHandlerCallback.FRIEND_LIST;
		msg.arg1 = type;
		getHandler().sendMessage(msg);
	}
	
	
	//获取排行榜
	public static void _MomoGetRank(int type , int num){
		Log.e("JSPlugin", "jni2 _MomoGetRank Type:"+type);
		Message msg = new Message();
		msg.what = PIHandlerCallback.RANK_LIST;
		msg.arg1 = type;
		// arg1 carries the rank type and arg2 the count, and getRank receives them in that order.
		msg.arg2 = num;
		getHandler().sendMessage(msg);
	}
	
	
	//支付
	public static void _MomoBuyProduct(int index){
		Log.e("JSPlugin", "jni2 _MomoBuyProduct:"+index);
		Message msg = new Message();
		msg.what = PIHandlerCallback.BUY_PRODUCT;
		msg.arg1 = index;
		getHandler().sendMessage(msg);
	}
	
	
	//查看支付列表
	public static void showPurchase(int index , int num){
		PILog.logcat("JSPlugin", "jni showPurchase  num:"+num);
		Message msg = new Message();
		msg.what = PIHandlerCallback.SHOW_PURCHASE;
		// index goes in arg1 and num in arg2; the SHOW_PURCHASE case repacks both into a Bundle.
		msg.arg1 = index;
		msg.arg2 = num;
		getHandler().sendMessage(msg);
	}
	
	
	//添加好友
	public static void _MomoAddFriend(String userId){
		Log.e("JSPlugin", "jni2 _MomoAddFriend userId:"+userId);
		Message msg = new Message();
		msg.what = PIHandlerCallback.ADD_FRIEND;
		msg.obj = userId;
		getHandler().sendMessage(msg);
	}
	
	
	//邀请好友
	public static void _MomoInviteFriend(String list){
		Log.e("JSPlugin", "jni2 _MomoInviteFriend:"+list);
		Message msg = new Message();
		msg.what = PIHandlerCallback.INVITE_FRIEND;
		msg.obj = list;
		getHandler().sendMessage(msg);
	}
	
	
	//绑定账号
	public static void _MomoBindAccount(){
		Log.e("JSPlugin", "jni2 _MomoBindAccount");
		getHandler().sendEmptyMessage(PIHandlerCallback.BIND_ACCOUNT);
	}

	
	//查看服务器列表
	public static void openServerList(){
		PILog.logcat("JSPlugin", "jni openServerList");
		getHandler().sendEmptyMessage(PIHandlerCallback.OPEN_SLIST);
	}
	
	
	//SendTrackView
	public static void SendTrackView(String str){
		PILog.logcat("JSPlugin", "jni SendTrackView:"+str);
		Message msg = new Message();
		msg.what = PIHandlerCallback.TRACK_VIEW;
		msg.obj = str;
		getHandler().sendMessage(msg);
	}
	
	
	//sendPlayerName
	public static void sendPlayerName(String name , String clnCount , String sex){
		PILog.logcat("JSPlugin", "jni sendPlayerName:"+name+" "+clnCount+" "+sex);
		Message msg = new Message();
		msg.what = PIHandlerCallback.PLAYER_NAME;
		// The three strings are bundled into one CharacterInfo so they fit the single obj slot.
		msg.obj = new CharacterInfo(name, clnCount, sex);
		getHandler().sendMessage(msg);
	}
	
	
	//keyback
	public static void keyback(){
		PILog.logcat("JSPlugin", "jni keyback");
		// KEY_BACK shows the exit dialog only after OPEN_CG has shown the CG dialog, because
		// couldExit is set there.
		getHandler().sendEmptyMessage(PIHandlerCallback.KEY_BACK);
	}
		
	/**
	 * Implemented in the native library loaded above. It is an instance method, so it needs a
	 * JSPlugin object.
	 */
	public native byte[] test1(int num);
	
	public static void BackLand(){
		PILog.logcat("JSPlugin", "jni BackLand");
		Message msg = new Message();
		// Posts the same code as openServerList, so both end in accountCenter.serverlist.
		msg.what = PIHandlerCallback.OPEN_SLIST;
		getHandler().sendMessage(msg);
	}
	
	public static void DisconnectMsg(String serverID , String userID){
		PILog.logcat("JSPlugin", "jni DisconnectMsg");
		Message msg = new Message();
		msg.what = PIHandlerCallback.DIS_CONNECT;
		// The DIS_CONNECT case starts TripleDefenseProxyActivity and finishes the current
		// activity.
		getHandler().sendMessage(msg);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void JoinPasteboard(String msg){
		PILog.logcat("JSPlugin", "jni JoinPasteboard");
	}
	
	public static void ReLogin(String app , String serverName , String sid ){
		PILog.logcat("JSPlugin", "jni ReLogin");
		Message msg = new Message();
		msg.what = PIHandlerCallback.RELOGIN;
		// If a put throws, the exception is reported and the message is still sent, with obj left
		// null.
		try {
			JSONObject obj = new JSONObject();
			obj.put("app", app);
			obj.put("servername", serverName);
			obj.put("sid", sid);
			msg.obj = obj;
		} catch (Exception e) {
			e.printStackTrace();
			BugSenseHandler.sendException(e);
		}
		getHandler().sendMessage(msg);
	}
	
	public static void SaveUserid(String userid){
		PILog.logcat("JSPlugin", "jni SaveUserid");
	}
	
	public static void ServerDomain(String host){
		PILog.logcat("JSPlugin", "jni ServerDomain");
	}
	
	
	//查看游戏服务器协议附加信息
	public static void _ShowServerInfo(String msgStr){
		Log.e("JSPlugin", "jni2 _ShowServerInfo msg:"+msgStr);
		Message msg = new Message();
		// Routed through the SHOW_ALERT code to accountCenter.ShowServerInfo.
		msg.what = PIHandlerCallback.SHOW_ALERT;
		msg.obj = msgStr;
		getHandler().sendMessage(msg);
	}
	
	
	//设置通知
	public static void _SetNotification(int time){
		Log.e("JSPlugin", "jni2 _SetNotification");
		Message msg = new Message();
		msg.what = PIHandlerCallback.NOTIFICATION;
		// arg1 holds the time value unchanged for accountCenter.setNotification.
		msg.arg1 = time;
		getHandler().sendMessage(msg);
	}
	
	
	//Save Preferences
	public static void _SavePreferences(String msgStr){
		Log.e("JSPlugin", "jni2 _SavePreferences msg:"+msgStr);
		Message msg = new Message();
		msg.what = PIHandlerCallback.SAVE_PREFERENCES;
		msg.obj = msgStr;
		getHandler().sendMessage(msg);
	}
	
	
	//Clear Preferences Data
	public static void _ClearPreferencesData(){
		Log.e("JSPlugin", "jni2 _ClearPreferencesData");
		getHandler().sendEmptyMessage(PIHandlerCallback.CLEAR_PREFERENCES_DATA);
	}
	
	
	//泡吧攻略
	public static void _MomoLaunchToTieBa(){
		Log.e("JSPlugin", "jni2 _MomoLaunchToTieBa");
		getHandler().sendEmptyMessage(PIHandlerCallback.TIE_BA);
	}
	
	//分享游戏信息
	public static void _MomoShare(String msg){
		Log.e("JSPlugin", "jni2 _MomoShare:"+msg);
		Message m = new Message();
		m.what = PIHandlerCallback.SHARE;
		m.obj = msg;
		getHandler().sendMessage(m);
	}
	
	
	//FAQ
	public static void _MomoFAQView(){
		Log.e("JSPlugin", "jni2 _MomoFAQView");
		getHandler().sendEmptyMessage(PIHandlerCallback.FAQ);
	}
	
	
	//Get Android Machine
	public static void _GetAndroidMachine(){
		Log.e("JSPlugin", "jni2 _GetAndroidMachine");
		getHandler().sendEmptyMessage(PIHandlerCallback.GETMACHINE);
	}
	
}
