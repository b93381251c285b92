/*
 * Lets subclasses throw from doTask. The inner AsyncTask catches the exception on the worker
 * thread and passes it to onTaskError on the main thread, where the default shows a toast. Every
 * execute builds a new inner task, so one wrapper can run more than once, and cancel reaches only
 * the latest run.
 */
package com.talvetra.gamesdk.api;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * 带上下文的异步任务。doInBackground 可以抛出异常，所以不直接继承 AsyncTask，而是在里面运行一个。
 * 后台：doInBackground -> executeTask -> doTask；完成：onPostExecute -> onTaskSuccess -> onTaskResult，
 * 出错时 onTaskError；之后 onTaskFinished 和 onTaskFinally。
 */
public abstract class ContextAsyncTask {
    private Context context = null;
    private AsyncTask<Object, Object, Object> task = null;

    public ContextAsyncTask(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void execute(Object... params) {
        task = new InnerTask();
        task.execute(params);
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        // False when execute was never called.
        return task != null && task.cancel(mayInterruptIfRunning);
    }

    protected void onPreExecute() {
        onPreTask();
    }

    protected void onPreTask() {
    }

    protected Object doInBackground(Object... params) throws Exception {
        return executeTask(params);
    }

    protected Object executeTask(Object... params) throws Exception {
        return doTask(params);
    }

    protected Object doTask(Object... params) throws Exception {
        return null;
    }

    protected void onPostExecute(Object result) {
        onTaskSuccess(result);
    }

    protected void onTaskSuccess(Object result) {
        onTaskResult(result);
    }

    protected void onTaskResult(Object result) {
    }

    protected void onTaskError(Exception e) {
        // A null or empty message shows no toast.
        if (!StringUtils.isEmpty(e.getMessage())) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    protected void onTaskFinished() {
    }

    protected void onTaskFinally() {
    }

    protected void onCancelled() {
    }

    private class InnerTask extends AsyncTask<Object, Object, Object> {
        /**
         * Written in doInBackground and read in onPostExecute, after the background step has
         * returned.
         */
        private Exception error = null;

        @Override
        protected void onPreExecute() {
            ContextAsyncTask.this.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... params) {
            try {
                return ContextAsyncTask.this.doInBackground(params);
            } catch (Exception e) {
                error = e;
                // null stands for failure here, but doTask may also return null on success, so
                // error decides the path, not result.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            if (error == null) {
                ContextAsyncTask.this.onPostExecute(result);
            } else {
                onTaskError(error);
            }
            // Both run after success and after failure. A cancelled task gets onCancelled instead
            // of onPostExecute and skips both.
            onTaskFinished();
            onTaskFinally();
        }

        @Override
        protected void onCancelled() {
            ContextAsyncTask.this.onCancelled();
        }
    }
}
