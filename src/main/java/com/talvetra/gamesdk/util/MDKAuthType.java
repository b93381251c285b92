/*
 * Friend-list relationship codes map to constants by ordinal, and a code outside 0 to 2 throws
 * ArrayIndexOutOfBoundsException.
 */
package com.talvetra.gamesdk.util;

/**
 * 好友列表的关系：互相关注、我关注的、关注我的
 */
public enum MDKAuthType {
    BOTH, FOLLOWING, FANS;

    /**
     * 0 互相关注，1 我关注的，2 关注我的；其它值越界
     */
    public static MDKAuthType getAuthType(int type) {
        return values()[type];
    }
}
