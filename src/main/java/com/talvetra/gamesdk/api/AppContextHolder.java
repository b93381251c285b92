/*
 * Eager singleton that keeps the application context and the game's GameServer, and answers
 * package questions with that context. init must run first, because getMarket, the version getters
 * and getMomoVersionCode all dereference the stored context. A package that is not installed
 * yields an empty string or 0 rather than an exception. The static helpers take their own context
 * and read foreground state, screen size and screen size class directly.
 */
package com.talvetra.gamesdk.api;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.List;

/**
 * 应用上下文和游戏、平台客户端的安装信息
 */
class AppContextHolder {
    private static final AppContextHolder instance = new AppContextHolder();

    private Context context = null;
    private GameServer gameServer = null;

    private AppContextHolder() {
    }

    static AppContextHolder getInstance() {
        return instance;
    }

    void init(Context context) {
        // The application context is kept instead of the passed one, so holding it does not pin an
        // activity in memory.
        this.context = context.getApplicationContext();
    }

    Context getContext() {
        return context;
    }

    /**
     * 渠道号：清单里 meta-data "market" 的值，没有时为空串
     */
    String getMarket() {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // metaData values may be numbers; String.valueOf turns an integer value 12 into "12".
            if (meta != null && meta.get("market") != null) {
                return String.valueOf(meta.get("market"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    String getGameVersionName() {
        PackageInfo info = getPackageInfo(context.getPackageName());
        return info == null ? "" : info.versionName;
    }

    int getGameVersionCode() {
        PackageInfo info = getPackageInfo(context.getPackageName());
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 已安装的平台客户端的版本号，未安装时为 0
     */
    int getMomoVersionCode() {
        PackageInfo info = getPackageInfo("com.talvetra.momo");
        return info == null ? 0 : info.versionCode;
    }

    private PackageInfo getPackageInfo(String packageName) {
        try {
            // Flags 0 ask for the basic package record, which is enough for versionName and
            // versionCode.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    void setGameServer(GameServer gameServer) {
        this.gameServer = gameServer;
    }

    GameServer getGameServer() {
        return gameServer;
    }

    /**
     * 本应用的进程是否在前台
     */
    static boolean isAppActive(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // A null process list counts as not in the foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process whose name exactly matches the package counts, so a secondary
            // process with a suffixed name does not.
            if (process.processName.equals(context.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    static boolean isTablet(Context context) {
        // Size classes rise from small to xlarge, so the masked value marks only large and xlarge
        // screens as a tablet.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
