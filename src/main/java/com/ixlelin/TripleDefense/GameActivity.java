/*
 * Entry activity that keeps the superclass's launch flow, then creates a JSPlugin and gives
 * PIHandlerCallback a new AccountCenter before logging its own creation.
 */
package com.ixlelin.TripleDefense;

import android.os.Bundle;
import android.util.Log;

import com.ixlelin.TripleDefense.tools.JSPlugin;
import com.ixlelin.TripleDefense.tools.PIHandlerCallback;
import com.sollera.accountkit.AccountCenter;

public class GameActivity extends TripleDefenseProxyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new JSPlugin();
        PIHandlerCallback.setAC(new AccountCenter());
        Log.e("GameActivity", "GameActivity onCreate");
    }
}
