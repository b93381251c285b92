/*
 * Shows a loading message while a ContextAsyncTask runs. When the user cancels the dialog, its
 * listener calls cancel(true) on that task, so dismissing the box also stops the work.
 */
package com.talvetra.gamesdk.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 任务进行中的进度框，取消时一并取消任务
 */
class MProgressDialog extends ProgressDialog {

    MProgressDialog(Context context, final ContextAsyncTask task) {
        super(context);
        setMessage("正在加载...");
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                task.cancel(true);
            }
        });
    }
}
