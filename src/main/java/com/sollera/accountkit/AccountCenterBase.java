/*
 * Defines the account contract that AccountCenter implements. Alongside it sit process-wide static
 * state: the Context used to start activities and show dialogs, the expand callback, and a
 * network-time snapshot. setContext must be called before any subclass method that uses context.
 * Each instance also holds a listener, user info and a PIACSettings object that callers fill with
 * a display flag and panel buttons.
 */
package com.sollera.accountkit;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.sollera.accountkit.data.PIUserInfo;
import com.sollera.accountkit.utils.PIHTTPService;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public abstract  class AccountCenterBase {
	
	/**
	 * Shared by all instances. Subclass calls that start activities or build dialogs read it, so
	 * it must be set first.
	 */
	public static  Context context;
	protected static PIExpandInterface expand;
	public static int loginCount=0;
	public static long internetTime=0;
	public static long localTime=0;
	public static String verurl="http://updates.example/game/JS/lastrev";
	public static String apkurl="https://updates.example/game/JS/JS-Release-";
	
	/**
	 * Blocking HTTP GET whose response body is parsed with Long.valueOf. On any failure, including
	 * a non-numeric body, both fields fall back to System.currentTimeMillis, so after one call
	 * internetTime is never left at 0. The returned value is internetTime in both cases.
	 */
	public static long refreshTime(){
		HttpClient httpclient =PIHTTPService.getNewHttpClient();
		HttpGet httpget = new HttpGet("http://time.example/timeline");
		try
		{
			HttpResponse response = httpclient.execute(httpget);
			String jsonresult = EntityUtils.toString(response.getEntity());
			Log.e("doInBackground", jsonresult);
			internetTime=Long.valueOf(jsonresult);
			// Records the device time at the moment of the fetch, pairing it with internetTime.
			localTime=System.currentTimeMillis();
		} catch(Exception ex){
			ex.printStackTrace();
			localTime=System.currentTimeMillis();
			internetTime=System.currentTimeMillis();
		}
		return internetTime;
	} 
	
	/**
	 * Returns the last snapshot without fetching; it is 0 until refreshTime has run once.
	 */
	public static long getInternetTime()
	{
		return internetTime;
	}
	
	public static void refreshInternetTime()
	{
		refreshTime();
	}
	
	protected boolean islogin;
	public String platName="";
	public ProcessListener processListener;
	public PIUserInfo userInfo;
	public String getPlatName() {
		return platName;
	}

	public void setPlatName(String platName) {
		this.platName = platName;
	}
	public static Context getContext(){
		return context;
	}

	/**
	 * expand is static, so setting it through one instance changes it for every instance.
	 */
	public void setExpandInterface(PIExpandInterface ex) {
		expand=ex;
	}
	public  PIExpandInterface getExpandInterface() {
		return expand;
	}

	public static void setContext(Context context) {
		AccountCenterBase.context = context;
	}
	
	public ProcessListener getProcessListener() {
		return processListener;
	}

	public void setProcessListener(ProcessListener processListener) {
		this.processListener = processListener;
	}
	
	public PIACSettings settings=new PIACSettings();

	public PIACSettings getSettings() {
		return settings;
	}

	public void setSettings(PIACSettings settings) {
		this.settings = settings;
	}
	
	/**
	 * Has the same shape as UnityPlayer.UnitySendMessage: target object, method name and message.
	 */
	public static interface PIExpandInterface {
		public void UnitySendMessage(String gameObject, String methodName,
				String msg);
	}

	public abstract void init(PIExpandInterface expandInterface);

	public abstract void login();

	public abstract void guestlogin();

	public abstract void logout(Object msg);

	public abstract void relogin(Object msg);
	
	public abstract void userinfo(Object msg);
	public abstract void usersinfo(Object msg);
	public abstract void register();
	
	public abstract void serverlist();
	
	public abstract boolean isLogined();
	
	public abstract void purchase(String gameid, String accountId,String order, float price,String PriceDes,Bundle notifyInfo);
	
	public abstract void otherOrder(int orderType, Bundle notifyInfo);
	
	public abstract void userCancellation();

	public abstract void sendPlayerName(Object msg);

	public abstract void pause();
	
	public abstract void showAccountCenter();

	public abstract void exit() ;

	
	public abstract void ShowServerInfo(Object msg) ;
	
	public abstract void getNearbyPlayer(int showNum);
	
	public abstract void getFriendList(int showNum);
	
	public abstract void getRank(int rankType, int showNum);
	
	public abstract void buyProduct(int buyIndex);
	
	public abstract void addFriend(Object obj);
	
	public abstract void inviteFriend(Object desString);
	
	public abstract void bindAccount();
	
	public abstract void launchToTieBa();
	
	public abstract void showFAQ() ;
	
	public abstract void shareMsg(Object desc);
	
	public abstract void setNotification(int noticeTime);
	
	public abstract void SavePreferences(Object msg);
	
	public abstract void ClearPreferencesData();
	
	public abstract void GetAndroidMachine();
	
	/**
	 * Forwards only when userInfo is set, and in that case processListener must be non-null.
	 */
	public void getUserInfo(){
		if(userInfo!=null){
			processListener.userInfoCallback(userInfo);
		}
	}
	
	
	public void enterPlatform() {
		
	}



	public void enterGameCenter() {
		
	}



	public void enterBBS() {
		
	} 
	
	public void enterBindPhone() {
		
	}
	
	public void shareToPlatform(String sharePlat, String giftId) {

	}
	
	public void feedBack() {
		
	}
	
	
	/**
	 *	应用方信息设置 
	 *
	 */
	public class PIACSettings {
		/**
		 * 是否显示账户中心
		 */
		public  boolean showAccountCenter = true;
				
		/**
		 * 系统面板：按钮列表
		 */
		public  final ArrayList<SystemPanelButton> systemPanelButtons = new ArrayList<SystemPanelButton>();
	}
	/**
	 * 系统面板：按钮
	 */
	public  abstract class SystemPanelButton {
			/**
			 * 按钮图片所在资源包名称
			 */
			public String img_plist;
			/**
			 * 按钮图片名称
			 */
			public String img_name;
			/**
			 * 按钮文字
			 */
			public String button_text;
			/**
			 * 点击的调用方法。在此方法中写代码即可
			 */
			public abstract void onClick();
	}
}
