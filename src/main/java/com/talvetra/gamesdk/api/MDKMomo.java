/*
 * Singleton entry point for a game SDK's sign-in and session handling. The host app must call
 * registerWithAppinfo first, which stores the app credentials and creates the shared auth and
 * statistics managers. login then either opens an authorization or quick-login activity for a
 * result, or, when already authorized, runs a background verify task. The host forwards the
 * activity result to loginWithAuth, which saves the returned token and starts the same verify
 * task; verifyAndLogin parses the user, shows a notice or welcome, saves the user id and starts
 * the managers. logout undoes this, and the foreground hook reports logs and syncs.
 */
package com.talvetra.gamesdk.api;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.exception.MDKSupportException;
import com.talvetra.gamesdk.util.MDKLogoPlaceType;
import com.talvetra.gamesdk.util.MDKUserType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单例 负责定点鉴权操作
 */
public class MDKMomo extends BaseAPI {

    /**
     * Request code used to launch both the authorize activity and the quick-login activity;
     * loginWithAuth ignores any result whose request code differs.
     */
    public static final int REQUEST_AUHT = 120;
    /**
     * Static and assigned only in registerWithAppinfo; verifyAndLogin and logout call these
     * managers directly, so registering first is required or those calls hit null.
     */
    private static AuthManager authManager = null;
    private static StatisticsManager statisticsManager = null; //统计
    /**
     * Set only by registerWithAppinfo; the intent builders, preference access, device ids and
     * install check all read it, so every one of them needs registration first.
     */
    private Context appContext = null;
    private Log4Android logger = new Log4Android("MDKMomo");
    private String logTag = "MOMOSDK";
    private String logHeader = "\n=================MDKCheckLog==================\n";
    private String logFooter = "\n=============================================";
    /**
     * Number written into the check-log banner; each step sets it just before logging: 1 and 9 on
     * register, 2 when an auth intent is built, 4 on game server, 5 on logout, 6 on foreground.
     */
    private int caseNo = 1;
    /**
     * Listener saved by login; loginWithAuth hands this saved listener, not its own parameter, to
     * the verify task, so login must run before the activity result arrives.
     */
    private LoginListener loginListener = null;
    MDKPersional currentUser = null;
    /**
     * Becomes true only after a successful verify and false at the start of logout; setGameServer
     * uploads server info only while it is true.
     */
    private boolean loggedIn = false;

    static {
        // Loaded once when the class is initialized, before the singleton is created; if the
        // library is missing, first use of the class fails with UnsatisfiedLinkError.
        System.loadLibrary("tradelib");
    }


    private MDKMomo() {

    }


    /**
     * Holder idiom: the instance is created on the first call, and JVM class initialization makes
     * that creation thread-safe without locking.
     */
    public static MDKMomo defaultMDKMomo() {
        return SingletonHolder.instance;
    }

    /**
     * 登录，此借口提供给调用方，问下：
     * 1、是否已经授权过
     * 2、是否支持GAMESDK
     * 授权成功后，用户直接通过验证、登录过程
     */
    public void login(LoginListener loginListener, Activity activity) {
        // Stored here so that loginWithAuth can report through it after the activity returns.
        this.loginListener = loginListener;
        if (AuthConfig.getInstance().isAuthorized()) {//是否已经授权
            logger.debug("已经授权，直接进行登录");
            logger.debug("登录====type"+ AuthConfig.getInstance().getLoginType());
            // The login type is saved alongside the token; an authorized quick-login user still
            // goes through the quick-login activity, while any other type verifies directly in the
            // background.
            if (AuthConfig.getInstance().getLoginType().equals("quick")) {
                logger.debug("进行一键登录调用====");
                Intent it = buildQuickLoginIntent();
                activity.startActivityForResult(it, REQUEST_AUHT);
            } else {
                logger.debug("进行verify接口的调用====");
                new LoginTask(activity, loginListener).execute();
            }

        } else {
            logger.debug("进行授权====");
            // Not yet authorized: a supported companion app gets the external authorize activity,
            // otherwise the SDK's own quick-login activity is used.
            if (defaultMDKMomo().isSupportGameSDK()) {
                Intent intent;
                try {
                    intent = defaultMDKMomo().buildAuthIntent();
                    activity.startActivityForResult(intent, REQUEST_AUHT);
                } catch (MDKSupportException e) {
                    loginListener.onFail(e);
                    e.printStackTrace();
                } catch (Exception e) {
                    loginListener.onFail(e);
                    e.printStackTrace();
                }

            } else {
                Intent intent = defaultMDKMomo().buildQuickLoginIntent();
                activity.startActivityForResult(intent, REQUEST_AUHT);
            }
        }
    }

    /**
     * 调用verify接口，解析用户信息并返回登录码
     */
    private String verifyAndLogin(MDKPersional user) throws MDKException {
        // Refuses to verify without stored authorization, surfacing as error 40102 through the
        // task's failure path.
        if (!AuthConfig.getInstance().isAuthorized()) {
            throw new MDKException(40102, "权限验证失败");
        }
        logger.debug("login...");
        DeviceIdProvider deviceIdProvider = new DeviceIdProvider(appContext);
        String model = Build.MODEL;
        int osversion = Build.VERSION.SDK_INT;
        // Device and build facts sent with the verify request; the rom value is the numeric SDK
        // level turned into a string, for example 30 becomes "30".
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("uid", deviceIdProvider.getUid());
        maps.put("kid", deviceIdProvider.getKid());
        maps.put("model", model);
        maps.put("rom", osversion + "");
        maps.put("market", AppContextHolder.getInstance().getMarket());

        logger.debug("统计信息" + maps);
        String verifyResult = doPostWithToken("https://game-api.talvetra.com/game/2/auth/verify", maps);

        String loginCode;
        try {
            // Expects a response shaped like {"data":{...}}; a missing data object or
            // notice_content field makes getString throw, which is rethrown as error 40104.
            JSONObject data = new JSONObject(verifyResult).getJSONObject("data");
            UserParser.parse(data, user);
            String content = data.getString("notice_content");

            // notice_content2 is optional and checked with has, so its absence never fails the
            // login; an empty value shows nothing.
            if (data.has("notice_content2")) {
                String content2 = data.getString("notice_content2");
                if(!StringUtils.isEmpty(content2))
                {
                    UserCenterManager.getInstance(appContext).showExtraNotice(content2);	
                }
            }
            logger.debug(content + "   content====");
            // An empty notice falls back to a plain welcome using the parsed user name.
            if (!StringUtils.isEmpty(content)) {
                UserCenterManager.getInstance(appContext).showNotice(content, user.getName());
            } else {
                UserCenterManager.getInstance(appContext).showWelcome(user.getName());
            }

            saveUserId(user.getUserId());

            // optString yields an empty string when vtoken is absent, so a missing token gives an
            // empty login code rather than an error.
            loginCode = data.optString("vtoken");

            this.currentUser = user;
            logger.debug("login : login code length = " + loginCode.length());
            // The auth and statistics managers start only after parsing has succeeded, so a failed
            // verify leaves them stopped and loggedIn false.
            authManager.start();
            // 启动统计
            statisticsManager.start();
            this.loggedIn = true;
            return loginCode;

        } catch (JSONException e) {
            throw new MDKException(40104, "服务器数据解析失败", e);
        }

    }


    /**
     * 授权回调
     */
    public void loginWithAuth(int requestCode, int resultCode, Intent data, LoginListener loginListener, Context context) {
        if (requestCode == REQUEST_AUHT) {
            // RESULT_OK carries the token in the "token" extra; it is saved under the current
            // login type before the verify task starts.
            if (resultCode == Activity.RESULT_OK) {
                logger.debug("授权成功后，进行登录=====");
                String token = data.getStringExtra("token");
                if (AuthConfig.getInstance().getLoginType().equals("quick")) {
                    AuthConfig.getInstance().saveToken(token, "quick");
                } else {
                    AuthConfig.getInstance().saveToken(token, "commom");
                }
                new LoginTask(context, this.loginListener).execute();
            } else {
                // A cancel goes to onCancel; any other result code becomes the error code of the
                // reported MDKException.
                if (resultCode == Activity.RESULT_CANCELED) {
                    loginListener.onCancel();
                } else {
                    loginListener.onFail(new MDKException(resultCode, "授权失败"));
                }
            }
        }
    }

    /**
     * 登出
     */
    public void logout() {
        // Cleared first so a setGameServer call made during logout no longer starts an upload.
        loggedIn = false;
        // Appid and token are captured now because the clearAuth call further down may run before
        // the background thread reads them.
        final String appid = AuthConfig.getInstance().getAppid();
        final String sdktoken = AuthConfig.getInstance().getToken();
        UserCenterManager.getInstance(appContext).dismiss();
        // Network work runs off the calling thread: stop statistics, send a final sync, then
        // revoke the token; a revoke failure is only logged.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                statisticsManager.stop();
                SyncManager.getInstance().send(sdktoken, false);
                try {
                    unauthorize(appid, sdktoken);
                } catch (MDKException e) {
                    logger.error(e);
                }
            }
        });
        thread.start();
        authManager.stop();
        statisticsManager.stop();

        // Quick-login users keep their stored authorization across logout; all other user types
        // have it cleared.
        if (AuthConfig.getInstance().getUserType() != MDKUserType.MDKUserTypeQuickLogin) {
            AuthConfig.getInstance().clearAuth();
        }


        caseNo = 5;
        Log.i(logTag, new StringBuilder(logHeader).append("CaseNo:").append(caseNo).append("\n").append("Description:").append(logFooter).toString());

    }


    private void unauthorize(String appid, String sdktoken) throws MDKException {
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", sdktoken);
        map.put("appid", appid);
        doPost("https://game-api.talvetra.com/game/2/auth/unauth", map);
    }


    /**
     * 注册appid appkey等
     */
    public void registerWithAppinfo(String appkey, String redirectUrl, String Scheme, Context context) {
        // Order matters: AuthConfig and AppContextHolder are initialized and appContext is set
        // before the managers are created from that context.
        AuthConfig.getInstance().register(appkey, redirectUrl, Scheme, context);

        AppContextHolder.getInstance().init(context);
        SyncManager.getInstance().init();
        this.appContext = context;
        authManager = AuthManager.getInstance(appContext);
        statisticsManager = StatisticsManager.getInstance(appContext);
        caseNo = 1;
        Log.i(logTag, new StringBuilder(logHeader).append("CaseNo:").append(caseNo).append("\n").append("Description:").append(appkey).append(",").append(redirectUrl).append(",").append(AuthConfig.getInstance().getScheme()).append(",").append(AppContextHolder.getInstance().getMarket()).append(",").append(AppContextHolder.getInstance().getGameVersionName()).append(",").append(defaultMDKMomo().getSDKVersionName()).append(logFooter).toString());
        caseNo = 9;
        Log.i(logTag, new StringBuilder(logHeader).append("CaseNo:").append(caseNo).append("\n").append("Description: SDK版本号为:").append(defaultMDKMomo().getSDKVersionName()).append(logFooter).toString());

    }


    public String getAppid() {
        return AuthConfig.getInstance().getAppid();
    }


    public String getRedirectUrl() {
        return AuthConfig.getInstance().getRedirectUrl();
    }

    public String getScheme() {
        return AuthConfig.getInstance().getScheme();
    }

    /**
     * 授权
     */
    private Intent buildAuthIntent() throws MDKSupportException {
        // Re-checks support so the intent is never built for a companion app older than the
        // threshold.
        if (!isSupportGameSDK()) {
            throw new MDKSupportException();
        }

        // Both the action and the package are fixed, so only that one app can receive the request;
        // the extras carry this app's package name and credentials.
        Intent intent = new Intent("com.talvetra.momo.action.AUTHORIZE");
        intent.setPackage("com.talvetra.momo");
        intent.putExtra("packagename", appContext.getPackageName());
        intent.putExtra("appid", AuthConfig.getInstance().getAppid());
        intent.putExtra("appsecret", AuthConfig.getInstance().getAppSecret());
        intent.putExtra("redirecturl", AuthConfig.getInstance().getRedirectUrl());
        caseNo = 2;
        Log.i(logTag, new StringBuilder(logHeader).append("CaseNo:").append(caseNo).append("\n").append("Description:授权").append(logFooter).toString());


        return intent;
    }


    Intent buildQuickLoginIntent() {
        Intent intent = new Intent();
        // Explicitly targets the SDK's quick-login activity class, with the same credential extras
        // as the authorize intent.
        intent.setClass(appContext,MDKQuickWebLoginActivity.class);
        intent.setPackage("com.talvetra.momo");
        intent.putExtra("packagename", appContext.getPackageName());
        intent.putExtra("appid", AuthConfig.getInstance().getAppid());
        intent.putExtra("appsecret", AuthConfig.getInstance().getAppSecret());
        intent.putExtra("redirecturl", AuthConfig.getInstance().getRedirectUrl());
        caseNo = 2;
        Log.i(logTag, new StringBuilder(logHeader).append("CaseNo:").append(caseNo).append("\n").append("Description:授权").append(logFooter).toString());
        return intent;
    }

    /**
     * Exchanges an authorization code for a token and stores it; only the QUICK request code also
     * records auth time in whole seconds, so 5500 ms saves "5".
     */
    String fetchAccessToken(String code, String sign, int requestCode) throws MDKException {
        Map<String, String> map = new HashMap<String, String>();
        map.put("code", code);
        map.put("redirect_uri", AuthConfig.getInstance().getRedirectUrl());
        map.put("appid", AuthConfig.getInstance().getAppid());
        map.put("app_secret", AuthConfig.getInstance().getAppSecret());
        map.put("sign", sign);
        String response = doPost("https://game-api.talvetra.com/game/2/auth/access_token", map);
        try {
            // A response without data.token throws JSONException, reported as error 40104, and
            // leaves the stored token unchanged.
            JSONObject data = new JSONObject(response).getJSONObject("data");
            String token = data.getString("token");
            if (requestCode == MDKQuickWebLoginActivity.QUICK) {
                AuthConfig.getInstance().saveToken(token, "quick");
                AuthConfig.getInstance().saveAuthTime(System.currentTimeMillis() / 1000 + "");
            } else {
                AuthConfig.getInstance().saveToken(token, "commom");
            }
            return token;

        } catch (JSONException e) {
            throw new MDKException(40104, "服务器数据解析失败", e);
        }
    }


    private void startSync() {
        SyncManager.getInstance().sync();
    }

    public boolean isAuthorized() {
        boolean authorized = AuthConfig.getInstance().isAuthorized();
        logger.debug("SDK authorized = " + authorized);
        return authorized;
    }

    public String getToken() {
        return AuthConfig.getInstance().getToken();
    }


    private void saveUserId(String userid) {
        // commit writes synchronously, so the id is on disk before verifyAndLogin returns the
        // login code.
        SharedPreferences sp = appContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("key_userid", userid);
        editor.commit();
    }

    public String getCurrentUserId() {
        SharedPreferences sp = appContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Returns an empty string when no user has logged in yet; appBecomeActive treats that as
        // "skip the log report".
        return sp.getString("key_userid", "");
    }

    public String getSDKVersionName() {
        return "4.0.3";
    }

    public boolean isMomoInstalled() {
        boolean isMomoInstalled = true;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which flips the result to false.
            appContext.getPackageManager().getPackageInfo("com.talvetra.momo", 0);

        } catch (PackageManager.NameNotFoundException e) {
            isMomoInstalled = false;
        }

        return isMomoInstalled;
    }

    public String getMomoAPKDownloadUrl() {
        return "https://talvetra.com/download/momo.apk";
    }

    public boolean isSupportGameSDK() {
        // A version code of 77 or more counts as supported; for example 76 returns false and login
        // falls back to quick login.
        return AppContextHolder.getInstance().getMomoVersionCode() >= 77;
    }

    //上报日志
    private void reportLog() throws MDKException {
        String model = Build.MODEL;
        int osversion = Build.VERSION.SDK_INT;
        DeviceIdProvider deviceIdProvider = new DeviceIdProvider(appContext);
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("token", AuthConfig.getInstance().getToken());
        maps.put("appid", defaultMDKMomo().getAppid());
        maps.put("uid", deviceIdProvider.getUid());
        maps.put("kid", deviceIdProvider.getKid());
        maps.put("model", model);
        maps.put("rom", osversion + "");
        maps.put("market", AppContextHolder.getInstance().getMarket());
        maps.put("game_version", AppContextHolder.getInstance().getGameVersionCode() + "");
        maps.put("sdk_version", "206");
        doPostWithToken("https://game-api.talvetra.com/game/2/log", maps);
    }

    public void appBecomeActive() {
        // The report runs on a new thread and any MDKException is swallowed, so a failing report
        // never reaches the game.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (!StringUtils.isEmpty(defaultMDKMomo().getCurrentUserId())) {
                        reportLog();
                    }
                } catch (MDKException e) {
                    e.getErrorCode();

                }
            }
        });
        thread.start();
        // Sync is started on the calling thread right after the report thread is launched, without
        // waiting for it.
        startSync();
        caseNo = 6;
        Log.i(logTag, new StringBuilder(logHeader).append("CaseNo:").append(caseNo).append("\n").append("Description:游戏进入前台").append(logFooter).toString());

    }

    public void appBecomeBackgroud() {

    }

    public void startPushService() {
        // Starts the push service only when no running service has that class name, so repeated
        // calls don't issue another start.
        if (!isServiceRunning(AppContextHolder.getInstance().getContext(), "com.talvetra.gamesdk.api.PushService")) {
            Intent updateIntent = new Intent(AppContextHolder.getInstance().getContext(), PushService.class);
            AppContextHolder.getInstance().getContext().startService(updateIntent);
        }
    }


    public MDKUserType getUserType() {
        return AuthConfig.getInstance().getUserType();
    }

    boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)
                mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(Integer.MAX_VALUE);
        // An empty service list returns false early; otherwise the loop stops at the first
        // class-name match.
        if (serviceList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {

            if (serviceList.get(i).service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }

        logger.debug("service is running?==" + isRunning);
        return isRunning;
    }


    public void showUserCenterLogo(Activity mActivity, MDKLogoPlaceType type) {
        UserCenterManager.getInstance(mActivity).showLogo(mActivity, type);
    }

    public void hideUserCenterLogo(Activity mActivity) {
        UserCenterManager.getInstance(mActivity).hideLogo(mActivity);
    }


    public void setGameServer(final GameServer gameServer) {
        // The server is always stored; it is uploaded right away only when a user is logged in,
        // and a null server is logged with an empty description.
        AppContextHolder.getInstance().setGameServer(gameServer);
        if (loggedIn) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        uploadServerInfo();
                    } catch (MDKException e) {
                        e.printStackTrace();
                    }
                }
            };
            thread.start();
        }


        caseNo = 4;
        if (gameServer != null) {
            Log.i(logTag, new StringBuilder(logHeader).append("CaseNo:").append(caseNo).append("\n").append("Description:").append(gameServer.gameServer()).append(logFooter).toString());
        } else {
            Log.i(logTag, new StringBuilder(logHeader).append("CaseNo:").append(caseNo).append("\n").append("Description:").append(logFooter).toString());
        }
    }


    private void uploadServerInfo() throws MDKException {
        Map<String, String> maps = new HashMap<String, String>();
        logger.debug("上传分服信息接口。。。。。。。。");
        // Sends no parameters of its own; any failure is printed by the caller's thread and not
        // retried.
        doPostWithToken("https://game-api.talvetra.com/game/2/dc/fake_verify", maps);
    }

    private static class SingletonHolder {
        private static final MDKMomo instance = new MDKMomo();
    }

    /**
     * Runs the verify flow through ContextAsyncTask: doTask calls verifyAndLogin, and onTaskResult
     * hands the login code and the user that verify filled in to the listener.
     */
    private class LoginTask extends ContextAsyncTask {

        MDKPersional user = null;
        String loginCode = null;

        LoginListener listener = null;

        @Override
        protected void onTaskResult(Object result) {
            notifySuccess((String) result);
        }

        @Override
        protected Object doTask(Object... params) throws Exception {
            return loginInBackground(params);
        }

        public LoginTask(Context context,
                         LoginListener loginListener) {
            super(context);
            listener = loginListener;
        }

        @Override
        protected void onPreTask() {


        }

        protected String loginInBackground(Object... paramArgs) throws MDKException {
            // A fresh user object for each task, so a repeated login never reuses fields parsed
            // earlier.
            user = new MDKPersional();
            logger.debug("异步任务进行登录");
            loginCode = verifyAndLogin(user);
            return loginCode;
        }

        protected void notifySuccess(String loginCode) {
            listener.onSuccess(user, loginCode);

        }

        @Override
        protected void onTaskError(Exception ex) {
            if (ex instanceof MDKException) {
                MDKException el = (MDKException) ex;
                // Error codes 30001 and 30002 clear stored authorization before failure is
                // reported, so the next login starts with authorization again instead of
                // verifying.
                if (el.getErrorCode() == 30002 || el.getErrorCode() == 30001) {
                    AuthConfig.getInstance().clearAuth();
                }
                listener.onFail(el);
            } else {
                ex.printStackTrace();
                // Non-SDK exceptions are wrapped in MDKException so listeners always receive one
                // exception type.
                listener.onFail(new MDKException(ex));
            }
        }

        @Override
        protected void onTaskFinished() {
        }

    }


}
