/*
 * Shows the signed-in player's personal center: a header with photo, name and an age badge styled
 * by sex, plus rows that open feedback, my questions, discussion, phone binding and the profile
 * screen. onCreate starts PersionalInfoTask before building the views. Until that load finishes,
 * initViews fills the header from MDKMomo's cached currentUser. The task shows a progress dialog,
 * fetches an MDKPersional on a worker into the personalInfo field, then sends message 1110 so the
 * handler repaints the header from that field. The static destroyed flag, cleared in onCreate and
 * set in onStop and onDestroy, gates every create, show and dismiss of the dialog.
 */
package com.talvetra.gamesdk.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.util.MDKSexType;
import com.talvetra.gamesdk.util.MDKUserType;

public class MDKPersionalCenterActivity extends Activity implements View.OnClickListener {

	/**
	 * Built in the task's constructor and shown in onPreExecute. Dismissed and nulled in
	 * onInfoLoaded, onStop or onDestroy, but only while it is showing.
	 */
	private ProgressDialog progressDialog = null;
	private LinearLayout questionLayout = null;
	private LinearLayout myQuestionLayout = null;
	private LinearLayout discussLayout = null;
	private LinearLayout bindPhoneLayout = null;
	private RelativeLayout profileLayout = null;
	private ImageView photoView = null;
	private TextView nameView = null;
	private TextView ageView = null;
	private Log4Android log = new Log4Android();
	private RelativeLayout rootLayout = null;

	/**
	 * Reference size that initViews scales against when the screen is landscape.
	 */
	private float designWidth = 1920f;
	private float designHeight = 1080f;
	
	/**
	 * Written by the task on its worker thread and read by the handler, onResume and refreshName;
	 * stays null until the first load returns.
	 */
	private MDKPersional personalInfo = null;
	private PersionalInfoTask infoTask = null;
	
	/**
	 * Request code for the phone-binding screen, matched again in onActivityResult.
	 */
	public static final int REQUEST_AUHT = 120;
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceLoader.getResourceId(this, "layout",
				"mdk_activity_persional_center"));
		
		
		// Must be cleared before the task is built, because the task's constructor and
		// onPreExecute skip the dialog while it is true. Being static, it still holds true from an
		// earlier instance's onStop.
		destroyed  = false;
		
		if(infoTask == null){
			
			infoTask = new PersionalInfoTask(MDKPersionalCenterActivity.this);
			infoTask.execute();
		}else{
			
			infoTask.cancel(true);
			
			infoTask.execute();
		}
		
		// The task is already started here, so these views are filled from the cached user first
		// and may be repainted later by message 1110.
		initViews();
	}

	@SuppressLint("NewApi")
	private void initViews() {

		rootLayout = (RelativeLayout) findViewById(//
				ResourceLoader.getResourceId(this, "id",//
						"mdk_activity_persional_center_rl"));
		
		// Only landscape narrows the root; in portrait the layout keeps its own width.
		if (isLandscape(this)) {

			int mWidthPixels = AppContextHolder.getScreenWidth(this);
			int mHeightPixels = AppContextHolder.getScreenHeight(this);

			float mWidth;

			float ratioW = (float) mWidthPixels / designWidth;
			float ratioH = (float) mHeightPixels / designHeight;
			
			// the content keeps a 1080 design width, scaled by the limiting ratio
			if( ratioW>ratioH ){
				// Example: a 2400x1080 screen gives ratioW 1.25 and ratioH 1.0, so the width is
				// 1080*1.0 = 1080 px. A 2560x1440 screen has equal ratios (1.333), so the else
				// branch gives 1080*1.333 = 1440 px.
				mWidth = (int) (designHeight*ratioH);
				log.debug("width="+mWidth+",mHeight="+",ratioH="+ratioH+"W="+mWidthPixels+",H="+mHeightPixels+"SWP="+","+"SHP="+","+"SWL="+designWidth+",SHL="+designHeight );
			}else{
				mWidth = designHeight*ratioW;
				log.debug("width="+mWidth+",mHeight="+",ratioW="+ratioW+"W="+mWidthPixels+",H="+mHeightPixels+"SWP="+","+"SHP="+","+"SWL="+designWidth+",SHL="+designHeight );
			}
			
			// Uses the computed width and full height, centred horizontally in the parent.
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams( //
					(int) mWidth, //
					RelativeLayout.LayoutParams.MATCH_PARENT);
			param.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rootLayout.setLayoutParams(param);
		}
		

		// 快速反馈
		questionLayout = (LinearLayout) findViewById(ResourceLoader
				.getResourceId(this, "id", "mdk_persional_center_question"));
		questionLayout.setOnClickListener(this);
		
		// 我的提问
		myQuestionLayout = (LinearLayout) findViewById(ResourceLoader
				.getResourceId(this, "id", "mdk_persional_center_my_question"));
		myQuestionLayout.setOnClickListener(this);
		
		discussLayout = (LinearLayout) findViewById(ResourceLoader
				.getResourceId(this, "id", "mdk_persional_center_discuss"));
		discussLayout.setOnClickListener(this);
		
		// 绑定手机号码
		bindPhoneLayout = (LinearLayout) findViewById(ResourceLoader
				.getResourceId(this, "id", "mdk_persional_bind_phone"));
		bindPhoneLayout.setOnClickListener(this);
		
		// The bind row is shown only for quick-login users; onActivityResult hides it again once
		// binding succeeds.
		if(MDKMomo.defaultMDKMomo().getUserType() == MDKUserType.MDKUserTypeQuickLogin){
			bindPhoneLayout.setVisibility(View.VISIBLE);
		}else{
			bindPhoneLayout.setVisibility(View.GONE);
		}
		
		// 个人资料
		profileLayout = (RelativeLayout) findViewById(ResourceLoader
				.getResourceId(this, "id", "mdk_persional_center_linearLayout"));
		profileLayout.setOnClickListener(this);

		photoView = (ImageView) findViewById(ResourceLoader.getResourceId(
				this, "id", "mdk_persion_center_photo_imageView1"));
		log.info(photoView.getId() + "   id======");
		
		if(MDKMomo.defaultMDKMomo().currentUser != null){
			
			if(MDKMomo.defaultMDKMomo().currentUser.getSmallPhotoUrls() != null){
				
				// Only the first entry of the small-photo array is loaded into the header image.
				ImageLoader.loadImage(new ImageRequest(MDKMomo.defaultMDKMomo().currentUser.getSmallPhotoUrls()[0], //
						true), photoView, null);
			}
		}
		
		nameView = (TextView) findViewById(ResourceLoader.getResourceId(this, "id", //
				"mdk_persional_center_name_textView1"));
		
		
		if(MDKMomo.defaultMDKMomo().currentUser != null){
		
			nameView.setText(MDKMomo.defaultMDKMomo().currentUser.getName());
		}
		
		
		ageView = (TextView) findViewById(ResourceLoader.getResourceId(this, "id", //
				"mdk_persional_center_age_textView1"));
		
		if(MDKMomo.defaultMDKMomo().currentUser != null){
			
			ageView.setText(MDKMomo.defaultMDKMomo().currentUser.getAge()+"");
		}
		
		
		// Fixed pixel padding so the text and icon sit inside the rounded badge background.
		ageView.setPadding(10, 5, 10, 5);
		if (MDKMomo.defaultMDKMomo().currentUser != null) {
			
			// Female gets the women icon and background; every other sex type gets the man icon
			// and the supplement background.
			if(MDKMomo.defaultMDKMomo().currentUser.getSexType()==MDKSexType.Female){
				
				Drawable d = getResources().getDrawable(ResourceLoader.getResourceId(this, "drawable", //
						"mdk_wemen"));
				
				// setCompoundDrawables draws with the drawable's own bounds, so without this the
				// icon would have zero size.
				d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
				
				// setBackground exists only from API 16; older devices go through
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					ageView.setBackgroundDrawable(getResources().getDrawable(ResourceLoader.getResourceId(this, //
							"drawable", "mdk_round_wemen")));
					
				} else {
					ageView.setBackground(getResources().getDrawable(ResourceLoader.getResourceId(this, //
							"drawable", "mdk_round_wemen")));
				}
				
				ageView.setCompoundDrawables(d, null, null, null);
			
			}else{
				
				Drawable d = getResources().getDrawable(ResourceLoader.getResourceId(this, "drawable", //
						"mdk_man"));
				
				d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
				
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					ageView.setBackgroundDrawable(getResources().getDrawable(ResourceLoader.getResourceId(this, //
							"drawable", "mdk_round_supplement")));
					
				} else {
					ageView.setBackground(getResources().getDrawable(ResourceLoader.getResourceId(this, //
							"drawable", "mdk_round_supplement")));
				}
				
				ageView.setCompoundDrawables(d, null, null, null);
			}
		}

	}

	@Override
	public void onClick(View v) {
		

		// Rows are matched by identity against the views stored in initViews, so a view not stored
		// there does nothing.
		if (v == questionLayout) {
			MDKOperate mdkOperate = new MDKOperate();
			Intent i = mdkOperate.getFeedbackActivityIntent(this);
			startActivity(i);
		} else if (v == myQuestionLayout) {
			
			MDKLaunch mdkLaunch = new MDKLaunch();
			Intent i = mdkLaunch.getMyQuestionActivityIntent(this);
			startActivity(i);
			
		} else if (v == discussLayout) {
			
			// Without game-SDK support, both the discussion and profile rows fall back to the same
			// fallback activity.
			if (MDKMomo.defaultMDKMomo().isSupportGameSDK()) {
				try {
					MDKLaunch mdkLaunch = new MDKLaunch();
					Intent intent = mdkLaunch.getMomobaActivityIntent(this);
					startActivity(intent);
				
				} catch (MDKException e) {
					
					// Only error code 40213 shows its message to the user; any other MDKException
					// is only printed.
					if(e.getErrorCode() == 40213){
						Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
					}
					e.printStackTrace();
				}
			
			} else {
				log.info("不支持=======");
				MDKLaunch mdkLaunch = new MDKLaunch();
				Intent intent = mdkLaunch.getFallbackActivityIntent(this);
				startActivity(intent);
			}
			
		} else if (v == bindPhoneLayout) {
			
			Intent intent = new Intent(MDKPersionalCenterActivity.this, MDKWebBindActivity.class);
			// The outcome returns through onActivityResult under REQUEST_AUHT.
			startActivityForResult(intent, REQUEST_AUHT);
			
		} else if (v == profileLayout) {
			
			if (MDKMomo.defaultMDKMomo().isSupportGameSDK()) {
				try {
					MDKLaunch mdkLaunch = new MDKLaunch();
					Intent i = mdkLaunch.getUserProfileActivityIntent(
							MDKMomo.defaultMDKMomo().getCurrentUserId(), 
							this);
					startActivity(i);
				} catch (MDKException e) {
					
					if(e.getErrorCode() == 40213){
						Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
					}
					e.printStackTrace();
				}
			
			} else {
				log.info("不支持=======");
				MDKLaunch mdkLaunch = new MDKLaunch();
				Intent intent = mdkLaunch.getFallbackActivityIntent(this);
				startActivity(intent);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Other request codes, and result codes other than OK and CANCELED, are ignored.
		switch (requestCode) {
		case REQUEST_AUHT:
			
			switch (resultCode) {
			case RESULT_OK:
				Toast.makeText(this, "您已经绑定成功，请到示例客户端进行激活", Toast.LENGTH_SHORT).show();
				// Stores the bound user type through AuthConfig and hides the bind row on this
				// screen at once.
				AuthConfig.getInstance().updateUserType(MDKUserType.MDKUserTypeQuickLoginBind);
				bindPhoneLayout.setVisibility(View.GONE);
				break;
				
			case RESULT_CANCELED:
				Toast.makeText(this, "您已经取消了绑定", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Reads the current configuration each call, so it reflects the orientation at the time of the
	 * call.
	 */
	private boolean isLandscape(Context context) {
		int ori = context.getResources().getConfiguration().orientation; // 获取屏幕方向
		return (Configuration.ORIENTATION_LANDSCAPE == ori);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// onResume also runs right after the first onCreate, when personalInfo is still null and
		// nothing is repainted. After returning from another screen it repaints from the last
		// loaded data.
		if (personalInfo != null) {

			if(personalInfo.getSmallPhotoUrls() != null){
				
				ImageLoader.loadImage(new ImageRequest(personalInfo.getSmallPhotoUrls()[0], //
						true), photoView, null);
			}
					

			refreshName();

			if (personalInfo != null) {
				ageView.setText(personalInfo.getAge() + "");
			}
		}
	}
	
	private void refreshName(){
		
		
		if(personalInfo != null){
			
			String nameStr = personalInfo.getName();
			log.info("name=" + nameStr + "   ======");
			
			String newName  = StringUtils.trimName(nameStr);
			
			// Trimmed names longer than 6 characters are cut to 6 plus "...". For example,
			// "Alexander" shows as "Alexan...". An empty trimmed name falls back to the user id.
			if(!StringUtils.isEmpty(newName) && newName.length() > 6){
				nameView.setText(newName.subSequence(0, 6) + "...");
			}else if(!StringUtils.isEmpty(newName) && newName.length() <= 6){
				nameView.setText(newName);
			}else{
				
				nameView.setText(personalInfo.getUserId());
			}
		}
	}

	
	/**
	 * Static, so one value is shared by every instance of this activity and is not tied to the
	 * current one.
	 */
	private static boolean destroyed = false;
	
	@Override
	protected void onStop() {
		
		destroyed  = true;
		
		// A dialog that was created but never shown is left as is here, because dismissal only
		// happens while it is showing.
		if(progressDialog != null){
			if(progressDialog.isShowing()){
				
				progressDialog.dismiss();
				
				progressDialog = null;
			}
		}
		super.onStop();
	}
	
	
	@Override
	protected void onDestroy() {
		
		destroyed  = true;
		
		if(progressDialog != null){
			if(progressDialog.isShowing()){
				
				progressDialog.dismiss();
				
				progressDialog = null;
				
			}
		}
		super.onDestroy();
	}
	
	/**
	 * Created with the no-argument constructor during field setup on the UI thread, so
	 * handleMessage runs there and can touch the views.
	 */
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			// 1110 is the only message handled. It is sent by onInfoLoaded once personalInfo has
			// been set.
			if(msg.what == 1110){
				
				if (personalInfo != null) {

					if(personalInfo.getSmallPhotoUrls() != null){
						
						ImageLoader.loadImage(new ImageRequest(personalInfo.getSmallPhotoUrls()[0], //
								true), photoView, null);
					}
							

					refreshName();

					if (personalInfo != null) {
						ageView.setText(personalInfo.getAge() + "");
					}
				}
			}
		}
	};
	
	/**
	 * Inner class, so it reads and writes the activity's progressDialog, personalInfo and handler
	 * directly.
	 */
	private class PersionalInfoTask extends ContextAsyncTask {
		private Context context = null;

		public PersionalInfoTask(Context context) {
			super(context);
			this.context = context;

			// A dialog is built only once, and only while the activity is neither finishing nor
			// marked destroyed.
			if (progressDialog == null) {
				if (!MDKPersionalCenterActivity.this.isFinishing()) {
					
					if(!MDKPersionalCenterActivity.destroyed){
						
						progressDialog = new MProgressDialog(context, this);
					}
				}
			}
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPreExecute() {
			// Shows the dialog only if the constructor managed to build it and the activity is
			// still alive.
			if (progressDialog != null) {
				if (!progressDialog.isShowing()) {
					if (!MDKPersionalCenterActivity.this.isFinishing()) {
						
						if(!MDKPersionalCenterActivity.destroyed){
							progressDialog.show();
						}
					}
				}
			}
		}

		/**
		 * Called from doInBackground off the UI thread. It sets personalInfo before returning so
		 * the handler can read the field later.
		 */
		protected MDKPersional loadPersonalInfo(Object... params)
				throws MDKException {

			
			MDKInfo mdkInfo = new MDKInfo();
			MDKPersional user = mdkInfo.getPersonalInfo();
			personalInfo = user;
			return user;
		}

		@Override
		protected void onPostExecute(Object result) {

			onInfoLoaded((MDKPersional) result);
		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected Object doInBackground(Object... params) throws Exception {
			return loadPersonalInfo(params);
		}

		protected void onInfoLoaded(MDKPersional user) {
			
			// The user argument is not used; the handler repaints from the personalInfo field set
			// in loadPersonalInfo.
			handler.sendEmptyMessage(1110);

			// The dialog is dismissed only while it is showing and the activity is alive;
			// otherwise onStop or onDestroy dismisses it.
			if (!MDKPersionalCenterActivity.this.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
				
				if(!MDKPersionalCenterActivity.destroyed){
					
					progressDialog.dismiss();

					progressDialog = null;
				}
			}
		}
	}
}
