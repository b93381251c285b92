/*
 * Keeps a running play time in seconds in private preferences, measured on the elapsed-real-time
 * clock so that wall-clock changes don't affect it. start stamps the time, and takePlayTime folds
 * the whole elapsed seconds into the stored total. stop saves the total and ends timing.
 */
package com.talvetra.gamesdk.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

/**
 * 统计一次登录期间的游戏时长（秒），保存到同步给服务器或登出时发送为止
 */
class StatisticsManager {
    private static final String KEY_PLAY_TIME = "play_time";
    private static StatisticsManager instance = null;

    private SharedPreferences prefs = null;
    /**
     * Zero means timing is off, and takePlayTime adds nothing while it is zero.
     */
    private long startTime = 0;

    private StatisticsManager(Context context) {
        prefs = context.getSharedPreferences("mdk_statistics", Context.MODE_PRIVATE);
    }

    static synchronized StatisticsManager getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticsManager(context);
        }
        return instance;
    }

    synchronized void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    synchronized void stop() {
        takePlayTime(false);
        startTime = 0;
    }

    /**
     * 已保存的时长加上正在统计的时长；clear 时返回后清零，否则记入保存的时长
     */
    synchronized long takePlayTime(boolean clear) {
        long now = SystemClock.elapsedRealtime();
        long seconds = prefs.getLong(KEY_PLAY_TIME, 0);
        if (startTime > 0) {
            seconds += (now - startTime) / 1000;
            // The stamp advances only by whole seconds, so the remainder carries over. For
            // example, started at 10000 ms and read at 12500 ms, it adds 2 s and moves the stamp
            // to 12000.
            startTime = now - (now - startTime) % 1000;
        }
        prefs.edit().putLong(KEY_PLAY_TIME, clear ? 0 : seconds).commit();
        return seconds;
    }

    synchronized void keepPlayTime(long seconds) {
        prefs.edit().putLong(KEY_PLAY_TIME, prefs.getLong(KEY_PLAY_TIME, 0) + seconds).commit();
    }
}
