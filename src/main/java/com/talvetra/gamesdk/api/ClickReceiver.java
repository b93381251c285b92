/*
 * Broadcast receiver that forwards a notification tap to the activity intent stored under the
 * realIntent extra.
 */
package com.talvetra.gamesdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 推送通知被点击时，启动通知里带的 realIntent
 */
public class ClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent realIntent = intent.getParcelableExtra("realIntent");
        if (realIntent != null) {
            // The activity is started from a receiver context, so realIntent needs
            // FLAG_ACTIVITY_NEW_TASK.
            context.startActivity(realIntent);
        }
    }
}
