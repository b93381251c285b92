/*
 * Bridges the game's Unity side to the MDK social SDK. Each request takes one of two paths. Login,
 * purchase and bind set a static flag and start AccountCenterHelpActivity, which reads that flag
 * to pick its flow. The other requests run an SDK query on a new background thread. Results go
 * back through UnityPlayer.UnitySendMessage to the XCodeMsgManager object, with a named success
 * callback or MomoFailFunction plus a message. User records are written as JSON objects with
 * semicolons removed and joined with ';' so the receiver can split them, and getRank adds extra
 * ';' fields after the list.
 */
package com.sollera.accountkit;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.ixlelin.TripleDefense.R;
import com.ixlelin.TripleDefense.TripleDefenseActivity;
import com.talvetra.gamesdk.api.MDKInfo;
import com.talvetra.gamesdk.api.MDKLaunch;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.MDKOperate;
import com.talvetra.gamesdk.api.MDKRank;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.bean.MDKUser;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.util.MDKArrayList;
import com.talvetra.gamesdk.util.MDKAuthType;
import com.talvetra.gamesdk.util.MDKRankList;
import com.talvetra.gamesdk.util.MDKSexType;
import com.talvetra.gamesdk.util.MDKShareViewType;
import com.talvetra.gamesdk.util.MDKTimeType;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountCenter extends AccountCenterBase {

	static boolean needLogin = false;
	
	protected static final MDKUser[] MDKUser = null;
	/**
	 * Product index read by AccountCenterHelpActivity; -1 means no purchase is pending. The
	 * activity checks it before bindAction and resets it to -1 once it has tried to build the pay
	 * intent.
	 */
	static int buyProductIndex = -1;
	/**
	 * Any value other than -1 sends the next helper-activity launch to account binding, unless a
	 * purchase is pending; the activity resets it to -1.
	 */
	static int bindAction = -1;
	public static MDKPersional mPersonal = null;
	String adpath;
	String source;
	
	public void init(PIExpandInterface expandInference) {
	}

	public void login() {
		Log.e("momo", "accountcenter login");
		needLogin = true;
		// needLogin is set, but the helper activity chooses login only when both buyProductIndex
		// and bindAction are -1, so a pending purchase or bind flag takes precedence over this
		// login.
		Intent intent = new Intent(context,AccountCenterHelpActivity.class);
		context.startActivity(intent);
	}

	public void guestlogin() {

	}

	public void userCancellation() {
		Log.e("momo", "user cancellation");
		MDKMomo.defaultMDKMomo().logout();
	}

	public void sendPlayerName(Object msg) {
	}

	public boolean isLogined() {
		return islogin;
	}

	
	public void purchase(String gameid, String accountId, String order, float price,
			String PriceDes, Bundle notifyInfo) {
	}

	public void logout(Object msg) {

	}

	public void serverlist() {

	}
	public void register() {
	
	}
	
	public void otherOrder(int type, Bundle notifyInfo) {

	}

	public void pause() {

	}

	public void showAccountCenter() {
		new Thread(new Runnable(){
			public void run() {
				try {
					new MDKInfo().getFriendList(MDKAuthType.getAuthType(0));
				} catch (MDKException e) {
					e.printStackTrace();
				}
			}
    	}).start();
	}

	public void exit() {

	}

	@Override
	public void relogin(Object msg) {
		
	}

	
	@Override
	public void ShowServerInfo(Object msg) {
		// setCancelable(false) means back or an outside touch cannot close the dialog; only its
		// one button closes it, and that button then sends ShowInfoOkAction to Unity with an empty
		// message.
		new AlertDialog.Builder(context).setTitle("").setMessage(msg.toString()).setCancelable(false)
		.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				UnityPlayer.UnitySendMessage("XCodeMsgManager", "ShowInfoOkAction", "");
				}
			})
		.show();	
	}
	public void userinfo(final Object msg) {
		// msg is used as the user id through toString. Exceptions from the SDK call are reported
		// to MomoFailFunction. A failure inside GetUserInfoString is caught there, so an empty
		// string is sent as success.
		Log.e("momo", "account userinfo"+msg.toString());
		new Thread(new Runnable(){
			public void run() {
				try {
					MDKPersional persional = new MDKInfo().getUserInfo(msg.toString());
					UnityPlayer.UnitySendMessage("XCodeMsgManager", "_MomoGetUserInfoSuccessCallback", GetUserInfoString(persional));
				} catch (Exception e) {
					e.printStackTrace();
					UnityPlayer.UnitySendMessage("XCodeMsgManager", "MomoFailFunction", "获取用户信息失败");
				}
			}
    	}).start();
	}
	public void usersinfo(final Object msg) {
		Log.e("momo", "account usersinfo:"+msg.toString());
		new Thread(new Runnable(){
			public void run() {
				try {
					// Ids are ';'-separated, so "a;b;c" gives three ids. An empty msg gives one
					// empty id rather than an empty array.
					String[] userIdArr = msg.toString().split(";");
					MDKArrayList<MDKUser> list =  new MDKInfo().getUserList(userIdArr);
					UnityPlayer.UnitySendMessage("XCodeMsgManager", "_MomoGetUserListSuccessCallback", GetUserInfoArrayString(list));
				} catch (Exception e) {
					e.printStackTrace();
					UnityPlayer.UnitySendMessage("XCodeMsgManager", "MomoFailFunction", "获取用户信息群失败");
				}
			}
    	}).start();
	}
	
	public void getNearbyPlayer(final int showNum) {
		Log.e("momo", "nearbyPlayer userinfo");
		new Thread(new Runnable(){
			public void run() {
				try {
					// The sex filter and time window are fixed here (MDKSexType.Unknown,
					// MDKTimeType.DAY_3); only showNum comes from the caller.
					MDKArrayList<MDKUser> userArray = new MDKInfo().getNearbyPlayerList(MDKSexType.Unknown, MDKTimeType.DAY_3, false,0, showNum, context);
					String userInfoArrayStr = GetUserInfoArrayString(userArray);
					Log.e("momo", userInfoArrayStr);
					UnityPlayer.UnitySendMessage("XCodeMsgManager", "MomoSuccessFunction", userInfoArrayStr);
				} catch (Exception e) {
					e.printStackTrace();
					UnityPlayer.UnitySendMessage("XCodeMsgManager", "MomoFailFunction", "获取附近玩家失败");
				}
			}
    	}).start();
	}
	
	public void getFriendList(final int friendType) {
		Log.e("momo", "getFriendList userinfo");
		new Thread(new Runnable(){
			public void run() {
				try {
					// friendType is passed through MDKAuthType.getAuthType; the result is
					// formatted and sent like the nearby-player list.
					MDKArrayList<MDKUser> userArray = new MDKInfo().getFriendList(MDKAuthType.getAuthType(friendType));
					String userInfoArrayStr = GetUserInfoArrayString(userArray);
					Log.e("momo", userInfoArrayStr);
					UnityPlayer.UnitySendMessage("XCodeMsgManager", "MomoSuccessFunction", userInfoArrayStr);
				} catch (Exception e) {
					e.printStackTrace();
					UnityPlayer.UnitySendMessage("XCodeMsgManager", "MomoFailFunction", "获取好友失败");
				}
			}
    	}).start();
	}
	
	public void getRank(final int rankType, final int showNum) {
		Log.e("momo", "getRank");
		new Thread(new Runnable(){
			public void run() {
				try {
					MDKRankList rankList = null;
					// rankType 0 requests the area list and 1 the world list. Both use the fixed
					// value 1001 and pass showNum.
					switch(rankType){
					case 0:
						rankList = new MDKRank().getAreaRankList(1001, false, showNum, context);
						break;
					case 1:
						rankList =  new MDKRank().getWorldRankList(1001, showNum);
						break;
					default:break;
					}
					Log.e("momo", "rank list num:"+rankList.size());
					// The list is copied into a presized MDKUser array so that the array overload
					// of GetUserInfoArrayString can format it.
					MDKUser[] userArr = new MDKUser[rankList.size()];
					MDKUser[] userArrResult = rankList.toArray(userArr);
					String userInfoArrayStr = GetUserInfoArrayString(userArrResult);
					Log.e("Rank", userInfoArrayStr);
					// The payload is the ';'-joined users, then my rank, then the area name for
					// area lists. For example, two users, rank 5 and area X give "{u1};{u2};5;X".
					// Semicolons are stripped from each user JSON, so the receiver can read the
					// trailing fields from the end. With no users the payload starts with ';'.
					userInfoArrayStr+=";"+rankList.getMyRank();
					if(rankType==0){
						userInfoArrayStr+=";"+rankList.getAreaName();
					}
					UnityPlayer.UnitySendMessage("XCodeMsgManager", "MomoSuccessFunction", userInfoArrayStr);
				} catch (Exception e) {
					e.printStackTrace();
					UnityPlayer.UnitySendMessage("XCodeMsgManager", "MomoFailFunction", "获取用户信息失败");
				}
			}
    	}).start();
	}
	
	public void buyProduct(int buyIndex) {
		// Only stores the index; the helper activity looks up productArr[buyIndex]. An index
		// outside 0..5 throws there, the exception is only logged, and the flag is still reset.
		buyProductIndex = buyIndex;
		Intent intent = new Intent(context,AccountCenterHelpActivity.class);
		context.startActivity(intent);
	}
	
	public void addFriend(final Object uid) {
		Log.e("momo", "addFriend");
		new Thread(new Runnable(){
			public void run() {
				try {
					// String.valueOf turns a null uid into "null" instead of throwing, unlike the
					// toString calls in the other methods.
					new MDKOperate().applyBeFriends(String.valueOf(uid),"");
					UnityPlayer.UnitySendMessage("XCodeMsgManager", "MomoSuccessFunction", "");
				} catch (Exception e) {
					e.printStackTrace();
					UnityPlayer.UnitySendMessage("XCodeMsgManager", "MomoFailFunction", "addFriend fail");
				}
			}
    	}).start();
	}
	
	public void inviteFriend(final Object descString) {
		Log.e("momo", "inviteFriend");
		new Thread(new Runnable(){
			public void run() {
				try {
					new MDKOperate().shareToFriendWithUrl(descString.toString(), context.toString(), null, "com.wemomo.game.TD","");
					UnityPlayer.UnitySendMessage("XCodeMsgManager", "MomoSuccessFunction", "");
				} catch (Exception e) {
					e.printStackTrace();
					UnityPlayer.UnitySendMessage("XCodeMsgManager", "MomoFailFunction", e.toString());
				}
			}
    	}).start();
	}
	

	public void bindAccount() {
		// The helper activity compares bindAction only against -1, so the value 1 just marks a
		// bind as pending.
		bindAction = 1;
		Intent intent = new Intent(context,AccountCenterHelpActivity.class);
		context.startActivity(intent);
	}
	
	public void launchToTieBa() {
		try {
			// Runs on the caller's thread. Exceptions from building or starting the SDK intent are
			// reported to MomoFailFunction with the exception text.
			Intent it = new MDKLaunch().getMomobaActivityIntent(context);
			context.startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
			UnityPlayer.UnitySendMessage("XCodeMsgManager", "MomoFailFunction", e.toString());
		}
	}
	
	public void showFAQ() {
		try {
			Intent it = new MDKOperate().getFeedbackActivityIntent(context);
			context.startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
			UnityPlayer.UnitySendMessage("XCodeMsgManager", "MomoFailFunction", e.toString());
		}
	}
	
	public void shareMsg(Object desc) {
		try {      
			Uri uri = Uri.parse(
			    ContentResolver.SCHEME_ANDROID_RESOURCE + 
			    "://"+context.getResources().getResourcePackageName(R.drawable.tex_share)
			    +'/'+context.getResources().getResourceTypeName(R.drawable.tex_share)
			    +'/'+context.getResources().getResourceEntryName(R.drawable.tex_share)+".jpg");
			String imageUrl = uri.toString();
			Bitmap mybitmap = BitmapFactory.decodeFile(imageUrl);
			// When no bitmap is decoded from that path, the share intent gets an empty image URL
			// instead. Only MDKException is caught here; other runtime exceptions propagate to the
			// caller.
			if(mybitmap == null){
				imageUrl = "";
			}
			Intent it = new MDKOperate().getShareWithUiItent(MDKShareViewType.MDKShareViewTypeFeed, desc.toString(), imageUrl, "com.wemomo.game.TD", "1", "",context);
			context.startActivity(it);
		} catch (MDKException e) {
			e.printStackTrace();
			UnityPlayer.UnitySendMessage("XCodeMsgManager", "MomoFailFunction", e.toString());
		}
	}
	
	
	public void	setNotification(int noticeTime){
		Log.e("SetNotification", "AccountCenter" );
		TripleDefenseActivity.SetTargetNotification(noticeTime);
	}
	
	public void	SavePreferences(Object msg)
	{
		
		JSONObject json = null;
		try {
			// msg must be a JSON object with Key and Value fields, for example
			// {"Key":"score","Value":"10"}. Input that does not parse returns before the
			// preferences are touched.
			json = new JSONObject(msg.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}
		
		SharedPreferences.Editor sharedataeditor = context.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
		try {
			// If either field is missing, putString is skipped, but commit still runs and writes
			// nothing new. commit writes synchronously on the calling thread to the private "data"
			// file.
			sharedataeditor.putString(json.getString("Key"), json.getString("Value"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sharedataeditor.commit();
	}
	
	public void	ClearPreferencesData(){
		
	}
	
	public void	GetAndroidMachine(){
		try{
			// Build.MODEL is the device model string reported by the platform.
			UnityPlayer.UnitySendMessage("XCodeMsgManager", "GetAndroidMachineSuccess", Build.MODEL);
		}catch(Exception e){
			Log.e("GetAndroidMachine", e.toString());
		}
	}
	
	// 辅助函数
	public static String GetUserInfoString(MDKPersional persional){
		// Builds a JSON object with fixed keys. Sex is 1 for female and 0 otherwise, Vip is 1 or
		// 0, and Distance is always "0" for a profile. IconUrl is the first small photo. All
		// semicolons are then removed from the JSON text so that ';' can separate records. Any
		// exception, such as an empty photo array, leaves the result as "".
		String userInfoStr = "";
		try{
			JSONObject json = new JSONObject();
			json.put("Id", persional.getUserId());
			json.put("Name", FilterName(persional.getName()));
			json.put("Sex", persional.getSexType() == MDKSexType.Female?1:0);
			json.put("Distance", "0");
			json.put("Vip", persional.isMomoVip()?1:0);
			json.put("City", persional.getCity());
			json.put("IconUrl", persional.getSmallPhotoUrls()[0]);
			Log.e("userinfo", "userinfo:"+ json.toString());
			userInfoStr = json.toString();
			userInfoStr = FilterSemicolon( userInfoStr);
		}catch(Exception e){
			e.printStackTrace();
		}
		return userInfoStr;
	}
	
	public static String GetUserInfoString(MDKUser userInfo){
		// Uses the same keys and rules as the profile overload, but Distance comes from the user
		// record.
		String userInfoStr = "";
		try{
			JSONObject json = new JSONObject();
			json.put("Id", userInfo.getUserId());
			json.put("Name", FilterName(userInfo.getName()));
			json.put("Sex", userInfo.getSexType() == MDKSexType.Female?1:0);
			json.put("Distance", userInfo.getDistance());
			json.put("Vip", userInfo.isMomoVip()?1:0);
			json.put("City", userInfo.getCity());
			json.put("IconUrl", userInfo.getSmallPhotoUrls()[0]);
			Log.e("userinfo", "userinfo:"+ json.toString());
			userInfoStr = json.toString();
			userInfoStr = FilterSemicolon( userInfoStr);
		}catch(Exception e){
			e.printStackTrace();
		}
		return userInfoStr;
	}
	
	static String GetUserInfoArrayString(MDKArrayList<MDKUser> userInfoArray){
		String userArrayInfo = "";
		// Puts ';' only between items, so three users give "a;b;c" and an empty list gives "".
		for(int i = 0; i<userInfoArray.size(); i++){
			if(i>0){
				userArrayInfo+=";";
			}
    		userArrayInfo += GetUserInfoString(userInfoArray.get(i));
    	}
		return userArrayInfo;
	}
	
	static String GetUserInfoArrayString(MDKUser[] userInfoArray){
		// Array form of the same join; the empty array gives "".
		String userArrayInfo = "";
		for(int i = 0; i<userInfoArray.length; i++){
			if(i>0){
				userArrayInfo+=";";
			}
    		userArrayInfo += GetUserInfoString(userInfoArray[i]);
    	}
		return userArrayInfo;
	}
	
	//人名中引号、分号过滤
	static String FilterName(String name){
		// Only double quotes are removed here. Semicolons are removed later from the whole JSON
		// text by FilterSemicolon.
		return name.replace("\"", "");
	}
	static String FilterSemicolon(String text){
		// Removes every ';', including any inside names or city values, so "a;b" becomes "ab".
		return text.replace(";", "");
	}
}
