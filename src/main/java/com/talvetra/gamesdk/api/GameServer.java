/*
 * Implemented by the game; BaseAPI sends its answer as game_server.
 */
package com.talvetra.gamesdk.api;

/**
 * 游戏提供当前所在的分服名
 */
public interface GameServer {
    String gameServer();
}
