/*
 * A short-lived activity that runs one SDK flow per launch, chosen in onCreate from
 * AccountCenter's static flags: purchase if buyProductIndex is set, else binding if bindAction is
 * set, else login. Each flag is reset to -1 when its flow starts, so the next launch falls through
 * to the next case. Results arrive in onActivityResult or the LoginListener callbacks, are
 * forwarded to Unity's XCodeMsgManager, and the activity then finishes.
 */
package com.sollera.accountkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.talvetra.gamesdk.api.LoginListener;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.MDKWebBindActivity;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.trade.MDKTrade;
import com.unity3d.player.UnityPlayer;

public class AccountCenterHelpActivity extends Activity implements LoginListener{
	static final int REQUESTCODE_AUTH = 10001;
	static final int MSG_GOTODEMO = 10002;
	static final int REQUESTCODE_PAY = 10003;
	static final int REQUESTCODE_BIND = 10004;
	Context context;
	/**
	 * buyProduct(i) maps to entry i, so valid indices are 0 to 5.
	 */
	String[] productArr={
			"com.wemomo.game.TD.1",
			"com.wemomo.game.TD.2",
			"com.wemomo.game.TD.3",
			"com.wemomo.game.TD.4",
			"com.wemomo.game.TD.5",
			"com.wemomo.game.TD.6"              
		};
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		Log.e("AccountCenterHelpActivity", "AccountCenterHelpActivity onCreate");
		
		// Purchase is checked before bind, and bind before login; needLogin is not read here.
		if(AccountCenter.buyProductIndex != -1){
			buyProducts();
		}else if(AccountCenter.bindAction != -1){
			bindAccount();
		}else{
			loginCommon();
		}
	}
	
	private void buyProducts(){
		Log.e("acticity", "AccountCenterHelpActivity buyProducts");
		try {
			Intent intent = new MDKTrade().getPayIntent(productArr[AccountCenter.buyProductIndex], "", context);
			startActivityForResult(intent, REQUESTCODE_PAY);
		} catch (Exception e1) {
			Log.e("acticity", e1.toString());
			e1.printStackTrace();
		}
		// The flag is reset even when building the intent failed, so a later launch is not turned
		// into a purchase again.
		AccountCenter.buyProductIndex = -1;
	}
	
	private void bindAccount(){
		startActivityForResult(new Intent(context, MDKWebBindActivity.class), REQUESTCODE_BIND);
		// Reset right after starting the bind, so the next launch goes to login unless a purchase
		// is pending.
		AccountCenter.bindAction = -1;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("onActivityResult", String.valueOf(requestCode)+" "+String.valueOf(resultCode));
		if (requestCode == MDKMomo.REQUEST_AUHT) {
			Log.e("MomoLogin", "onActivityResult");
			// Login results come back under the SDK's REQUEST_AUHT code and are handed back to the
			// SDK with this activity passed as the listener.
			MDKMomo.defaultMDKMomo().loginWithAuth(requestCode, resultCode, data, this, context);
			finish();
		} else if (requestCode == REQUESTCODE_BIND) {
			// Only a successful bind finishes the activity; other result codes leave it open.
			if (resultCode == RESULT_OK) {
				finish();
			}
		} else if (requestCode == REQUESTCODE_PAY) {
			Log.i("TAG",  "momo pay over...");
			// Any result code other than RESULT_CANCELED is reported as success.
			if (resultCode == RESULT_CANCELED)
				UnityPlayer.UnitySendMessage("XCodeMsgManager", "MomoFailFunction", "-1");
			else
				UnityPlayer.UnitySendMessage("XCodeMsgManager", "MomoSuccessFunction", "");
			finish();
		}
	}
	
	private void loginCommon() {
		Log.e("MomoLogin", "StartMomoLogin");
		MDKMomo.defaultMDKMomo().login(this, this);
	}
	
	@Override
	public void onSuccess(MDKPersional mpPersional, String login_Code) {
		Log.e("MomoLogin", "onSuccess");

		String myInfoStr = AccountCenter.GetUserInfoString(mpPersional);
		String momoUser = "0";
		switch(mpPersional.getUserType()){
		case MDKUserTypeNormal:
		case MDKUserTypeQuickLoginBind:
			momoUser = "1";
			break;
		default:
			break;
		}
		Log.e("momo", "AccountCenter.mPersonal:"+myInfoStr);
		// The login payload is the profile JSON, the login code and a user flag, joined by ';',
		// for example "{...};abc;1". The flag is 1 for normal and quick-login-bind users and 0 for
		// every other type.
		String sendInfo = myInfoStr+";"+
				login_Code+";"+
				momoUser;
		
		UnityPlayer.UnitySendMessage("XCodeMsgManager", "MomoLoginSuccess", sendInfo);
		finish();
	}

	@Override
	public void onCancel() {
		Log.e("MomoLogin", "onCancel");
		UnityPlayer.UnitySendMessage("XCodeMsgManager", "MomoLoginFail", "登陆取消");
		finish();
	}

	@Override
	public void onFail(Exception e) {
		Log.e("MomoLogin", "onFail:"+e.toString());
		// Sends the same message as onCancel, so Unity cannot tell a failure from a cancel by its
		// text.
		UnityPlayer.UnitySendMessage("XCodeMsgManager", "MomoLoginFail", "登陆取消");
		finish();
		
	}
}
