/*
 * Each tab carries a fixed int; feed, the only one, carries 2, which getValue returns.
 */
package com.talvetra.gamesdk.util;

/**
 * 分享页打开时的页签，值即 MDKShareActivity.KEY_SHARE_TYPE
 */
public enum MDKShareViewType {
    MDKShareViewTypeFeed(2);

    private final int value;

    MDKShareViewType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
