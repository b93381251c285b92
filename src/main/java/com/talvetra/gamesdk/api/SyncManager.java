/*
 * Reports accumulated play time to the server, and init must run first to attach the
 * StatisticsManager. sync does nothing without a login; otherwise it sends on a new thread with
 * the token read at call time. send takes and clears the stored seconds before posting, and on
 * failure either puts them back or drops them.
 */
package com.talvetra.gamesdk.api;

import com.talvetra.gamesdk.exception.MDKException;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏回到前台时，把保存的游戏时长发给服务器并清零，发送失败时留到下次；登出时用登出用户的 token 发送，失败即丢弃
 */
class SyncManager extends BaseAPI {
    private static final SyncManager instance = new SyncManager();

    private StatisticsManager statisticsManager = null;
    private Log4Android log = new Log4Android("SyncManager");

    static SyncManager getInstance() {
        return instance;
    }

    void init() {
        statisticsManager = StatisticsManager.getInstance(AppContextHolder.getInstance().getContext());
    }

    void sync() {
        if (!AuthConfig.getInstance().isAuthorized()) {
            return;
        }
        // The token is read now, on the caller's thread, so the seconds are credited to the user
        // who was logged in when sync was called.
        final String token = AuthConfig.getInstance().getToken();
        new Thread(new Runnable() {
            @Override
            public void run() {
                send(token, true);
            }
        }).start();
    }

    /**
     * 用 token 所属用户的名义发送保存的时长；发送失败时 keep 为 true 留到下次，否则丢弃
     */
    void send(String token, boolean keep) {
        // Clearing before the post means a second send started meanwhile won't report the same
        // seconds. Restoring on failure adds the seconds to any time saved since.
        long seconds = statisticsManager.takePlayTime(true);
        if (seconds <= 0) {
            return;
        }
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("play_time", seconds + "");
        try {
            doPostWithToken(MDKInfo.API + "stat/playtime", maps, token);
        } catch (MDKException e) {
            log.error(e);
            if (keep) {
                statisticsManager.keepPlayTime(seconds);
            }
        }
    }
}
