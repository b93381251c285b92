/*
 * Lazily created singleton that re-checks the saved token on a background Timer. start schedules
 * check every INTERVAL, after a first wait of one INTERVAL. Any other MDKException is only logged,
 * and the checks go on.
 */
package com.talvetra.gamesdk.api;

import android.content.Context;

import com.talvetra.gamesdk.exception.MDKException;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 登录期间定时向服务器核对保存的 token，被拒绝（30001/30002）时清除授权
 */
class AuthManager extends BaseAPI {
    /**
     * 10 × 60 × 1000 = 600000 ms, which is ten minutes.
     */
    private static final long INTERVAL = 10 * 60 * 1000L;
    private static AuthManager instance = null;

    private Log4Android log = new Log4Android("AuthManager");
    private Timer timer = null;

    private AuthManager() {
    }

    static synchronized AuthManager getInstance(Context context) {
        if (instance == null) {
            instance = new AuthManager();
        }
        return instance;
    }

    synchronized void start() {
        // Cancel any earlier timer so that repeated start calls never leave two running.
        stop();
        // Daemon thread, so the timer does not keep the VM from exiting.
        timer = new Timer("mdk-auth-check", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                check();
            }
        }, INTERVAL, INTERVAL);
    }

    synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    void check() {
        try {
            doPostWithToken(MDKInfo.API + "auth/check", new HashMap<String, String>());
        } catch (MDKException e) {
            log.error(e);
            if (e.getErrorCode() == 30001 || e.getErrorCode() == 30002) {
                AuthConfig.getInstance().clearAuth();
                stop();
            }
        }
    }
}
