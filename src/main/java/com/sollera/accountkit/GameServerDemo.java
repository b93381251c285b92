/*
 * Lazily created singleton GameServer that reports the fixed server identifier "test1".
 */
package com.sollera.accountkit;

import com.talvetra.gamesdk.api.GameServer;

public class GameServerDemo implements GameServer {

    private static GameServerDemo instance = null;

    private GameServerDemo() {

    }

    public static GameServerDemo getInstance() {
        if (instance == null) {
            instance = new GameServerDemo();
        }
        return instance;
    }

    @Override
    public String gameServer() {
        // Returns the same constant on every call, with no lookup.
        return "test1";
    }

}
