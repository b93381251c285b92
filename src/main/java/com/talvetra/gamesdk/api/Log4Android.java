/*
 * Thin wrapper over android.util.Log with a tag fixed at construction, MDKSDK by default.
 */
package com.talvetra.gamesdk.api;

import android.util.Log;

/**
 * SDK 的日志，按所属类或给定的标签输出
 */
public class Log4Android {
    private String tag = "MDKSDK";

    public Log4Android() {
    }

    public Log4Android(String tag) {
        this.tag = tag;
    }

    public Log4Android(Object owner) {
        // Uses the runtime class. An anonymous class has an empty simple name and so gets an empty
        // tag.
        this.tag = owner.getClass().getSimpleName();
    }

    public void debug(Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public void info(Object msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public void error(Object msg) {
        if (msg instanceof Throwable) {
            // A Throwable is logged with an empty message plus its stack trace.
            Log.e(tag, "", (Throwable) msg);
        } else {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public void error(Object msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
