/*
 * Wraps an Android AsyncTask so that payment work may throw. The background step catches any
 * Exception and passes it to the UI-thread callbacks in place of a result. onPreTask runs before
 * the work. After it, onTaskFinish always runs first, then exactly one of onTaskSuccess or
 * onTaskError.
 */
package com.talvetra.gamesdk.trade;

import android.content.Context;
import android.os.AsyncTask;

import com.talvetra.gamesdk.api.Log4Android;

/**
 * 支付用的异步任务。executeTask 在后台运行并可以抛出异常；完成后先 onTaskFinish，
 * 再按有无异常调用 onTaskSuccess 或 onTaskError
 */
abstract class PaymentAsyncTask<Params, Progress, Result>
{
	private Context context = null;
	private AsyncTask<Object, Object, Object> task = null;
	private Log4Android logger = new Log4Android("PaymentAsyncTask");

	public PaymentAsyncTask(Context context)
	{
		this.context = context;
	}

	public Context getContext()
	{
		return context;
	}

	public void execute(final Object... params)
	{
		task = new AsyncTask<Object, Object, Object>()
		{
			// Each AsyncTask instance keeps its own error, so an error from one execute call never
			// reaches another.
			private Exception error = null;

			@Override
			protected void onPreExecute()
			{
				onPreTask();
			}

			@Override
			protected Object doInBackground(Object... args)
			{
				try
				{
					return executeTask(args);
				}
				catch (Exception e)
				{
					error = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(Object result)
			{
				onTaskFinish();
				if (error == null)
				{
					onTaskSuccess(result);
				}
				else
				{
					onTaskError(error);
				}
			}
		};
		task.execute(params);
	}

	/**
	 * Acts only on the task from the latest execute and returns false before any execute. A
	 * cancelled AsyncTask skips onPostExecute, so none of the finish, success or error hooks run.
	 */
	public boolean cancel(boolean mayInterruptIfRunning)
	{
		return task != null && task.cancel(mayInterruptIfRunning);
	}

	protected void onPreTask()
	{
	}

	protected abstract Object executeTask(Object... params) throws Exception;

	protected void onTaskSuccess(Object result)
	{
	}

	protected void onTaskError(Exception e)
	{
		logger.error("task failed", e);
	}

	protected void onTaskFinish()
	{
	}
}
