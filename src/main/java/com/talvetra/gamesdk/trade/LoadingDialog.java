/*
 * Progress dialog that shows the given text. The two-argument form cannot be cancelled by the
 * user. The form that takes a task makes the dialog cancelable and calls cancel(true) on the task
 * when the dialog is cancelled.
 */
package com.talvetra.gamesdk.trade;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 带文字的进度框；给了任务时，取消进度框也取消任务
 */
class LoadingDialog extends ProgressDialog
{
	public LoadingDialog(Context context, String text)
	{
		super(context);
		setMessage(text);
		setCancelable(false);
	}

	public LoadingDialog(Context context, String text, final PaymentAsyncTask<?, ?, ?> task)
	{
		this(context, text);
		setCancelable(true);
		setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				task.cancel(true);
			}
		});
	}
}
