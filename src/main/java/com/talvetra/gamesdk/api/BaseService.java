/*
 * Service base for started use only: onBind returns null, so binding yields no interface.
 */
package com.talvetra.gamesdk.api;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * SDK 的后台服务基类，不提供绑定
 */
public class BaseService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
