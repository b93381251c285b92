/*
 * Eager singleton that holds registration values in memory and login state in a private
 * preferences file. register must be called before any token, time, name or user-type method,
 * because prefs is null until then. Every write uses commit, so it is written synchronously before
 * the method returns. Missing keys read back as an empty string, as "commom", or as the normal
 * user type.
 */
package com.talvetra.gamesdk.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvetra.gamesdk.util.MDKUserType;

/**
 * 应用的注册信息和授权状态，授权状态保存在 SharedPreferences 里
 */
class AuthConfig {
    private static final String PREFS = "mdk_auth";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_LOGIN_TYPE = "login_type";
    private static final String KEY_AUTH_TIME = "auth_time";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_TYPE = "user_type";

    private static final AuthConfig instance = new AuthConfig();

    private String appkey = null;
    private String redirectUrl = null;
    private String scheme = null;
    private SharedPreferences prefs = null;

    private AuthConfig() {
    }

    static AuthConfig getInstance() {
        return instance;
    }

    /**
     * appkey 同时是应用的 appid 和密钥，游戏只给这一个凭据
     */
    void register(String appkey, String redirectUrl, String scheme, Context context) {
        this.appkey = appkey;
        this.redirectUrl = redirectUrl;
        this.scheme = scheme;
        this.prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    String getAppid() {
        return appkey;
    }

    String getAppId() {
        return getAppid();
    }

    String getAppSecret() {
        return appkey;
    }

    String getRedirectUrl() {
        return redirectUrl;
    }

    String getRedirectUri() {
        return getRedirectUrl();
    }

    String getScheme() {
        return scheme;
    }

    /**
     * type 为 "quick"（一键登录）或 "commom"（普通登录），账号类型随之重置
     */
    void saveToken(String token, String type) {
        // Any type other than "quick", including null, is stored as a normal login.
        MDKUserType userType = "quick".equals(type) ? MDKUserType.MDKUserTypeQuickLogin : MDKUserType.MDKUserTypeNormal;
        // Token, login type and user type go into one edit, so they are committed together.
        prefs.edit().putString(KEY_TOKEN, token).putString(KEY_LOGIN_TYPE, type)
                .putString(KEY_USER_TYPE, userType.name()).commit();
    }

    String getToken() {
        return prefs.getString(KEY_TOKEN, "");
    }

    String getLoginType() {
        return prefs.getString(KEY_LOGIN_TYPE, "commom");
    }

    boolean isAuthorized() {
        // Authorized means a non-empty stored token; clearToken or clearAuth make this false.
        return !StringUtils.isEmpty(getToken());
    }

    void saveAuthTime(String time) {
        prefs.edit().putString(KEY_AUTH_TIME, time).commit();
    }

    String getApplyTime() {
        return prefs.getString(KEY_AUTH_TIME, "");
    }

    void saveUserName(String name) {
        prefs.edit().putString(KEY_USER_NAME, name).commit();
    }

    String getUserName() {
        return prefs.getString(KEY_USER_NAME, "");
    }

    void clearToken() {
        // Removes only the token. Login type, auth time, user name and user type stay.
        prefs.edit().remove(KEY_TOKEN).commit();
    }

    void clearAuth() {
        // Empties the whole preferences file, including every key above.
        prefs.edit().clear().commit();
    }

    MDKUserType getUserType() {
        // The stored string is turned back with valueOf, so it must be an MDKUserType constant
        // name, which is what saveToken and updateUserType write.
        return MDKUserType.valueOf(prefs.getString(KEY_USER_TYPE, MDKUserType.MDKUserTypeNormal.name()));
    }

    void updateUserType(MDKUserType userType) {
        prefs.edit().putString(KEY_USER_TYPE, userType.name()).commit();
    }
}
