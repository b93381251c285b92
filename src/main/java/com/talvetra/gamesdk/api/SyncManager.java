package com.talvetra.gamesdk.api;

import com.talvetra.gamesdk.exception.MDKException;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏回到前台时，把保存的游戏时长发给服务器并清零；发送失败时留到下次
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
        new Thread(new Runnable() {
            @Override
            public void run() {
                long seconds = statisticsManager.takePlayTime(true);
                if (seconds <= 0) {
                    return;
                }
                Map<String, String> maps = new HashMap<String, String>();
                maps.put("play_time", seconds + "");
                try {
                    doPostWithToken(MDKInfo.API + "stat/playtime", maps);
                } catch (MDKException e) {
                    log.error(e);
                    statisticsManager.keepPlayTime(seconds);
                }
            }
        }).start();
    }
}
