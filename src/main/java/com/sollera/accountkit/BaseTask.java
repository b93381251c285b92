/*
 * Wraps AsyncTask so that subclasses implement executeTask, which runs on a background thread, and
 * receive the outcome through hooks on the main thread. doInBackground stores either the returned
 * value or a thrown MDKException in an AsyncResult. onPostExecute calls onTaskFinish first, then
 * onTaskSuccess when no exception was captured, otherwise onTaskError. The three AsyncTask
 * callbacks are final, so subclasses customise behaviour only through these hooks.
 */
package com.sollera.accountkit;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.talvetra.gamesdk.api.StringUtils;
import com.talvetra.gamesdk.exception.MDKException;

public abstract class BaseTask<Params, Progress, Result> extends
        AsyncTask<Params, Progress, AsyncResult<Result>> {
    private Context context = null;

    public BaseTask(Context context) {
        this.context = context;
    }

    protected abstract Result executeTask(Params... paramsArr)
            throws MDKException;

    @Override
    protected final AsyncResult<Result> doInBackground(Params... paramsArr) {
        AsyncResult<Result> asyncResult = new AsyncResult<Result>();
        try {
            // Only MDKException is caught and carried to the main thread; other exceptions
            // propagate out of doInBackground.
            asyncResult.result = executeTask(paramsArr);
        } catch (MDKException e) {
            asyncResult.exception = e;
        }
        return asyncResult;
    }

    @Override
    protected final void onPostExecute(AsyncResult<Result> result) {
        onTaskFinish();
        // A null result value still counts as success; only a captured exception routes to
        // onTaskError.
        if (null == result.exception) {
            onTaskSuccess(result.result);
        } else {
            onTaskError(result.exception);
        }
    }

    @Override
    protected final void onPreExecute() {
        onPreTask();
    }

    protected void onPreTask() {
    }

    protected void onTaskSuccess(Result data) {
    }

    protected void onTaskError(MDKException exception) {
        if (exception != null) {
            exception.printStackTrace();
            // Toasts the exception message, or a fixed fallback text when the message is empty.
            if (!StringUtils.isEmpty(exception.getMessage()))
                toast(exception.getMessage());
            else
                toast("请求失败，请重试");
        }
    }

    public void toast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public Context getContext() {
        return context;
    }

    protected void onTaskFinish() {
    }
}
