/*
 * Every SDK screen that calls super.onCreate first gets an untitled window.
 */
package com.talvetra.gamesdk.api;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * SDK 页面的基类：页面自己画标题，不要系统标题栏
 */
public class MDKBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The feature must be requested before any content is set, so it comes before
        // super.onCreate and before the subclass's setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
