/*
 * Holds static SDK settings: a table that maps host names to replacement hosts or addresses, a
 * debug flag, and the path of an "appsdk" folder under the external storage root.
 */
package com.talvetra.gamesdk.api;

import android.os.Environment;

import java.util.HashMap;

/**
 * 配置host相关的东西
 */
class HostConfig {
    static final HashMap<String, String> hostMap = new HashMap<String, String>() {
        {
            put("api.app.example", "203.0.113.64");
            put("img.cdn.example", "img.mirror.example");
            put("m.app.example", "203.0.113.64");
            put("www.app.example", "203.0.113.64");
            put("cdnst.cdn.example", "cdnst.mirror.example");
            put("referee.app.example", "203.0.113.14");
        }
    };

    static public boolean debugEnabled = false;
    final static String externalRoot = Environment
            .getExternalStorageDirectory().getAbsolutePath();
    /**
     * A slash is added only when the root lacks a trailing one, so roots with and without a
     * trailing "/" both give exactly one separator.
     */
    final static String sdkDir = externalRoot
            + ((externalRoot.endsWith("/")) ? "appsdk" : "/appsdk");

}
