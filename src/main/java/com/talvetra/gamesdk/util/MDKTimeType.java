/*
 * Each range stores its length in minutes, so DAY_3 is 3 × 1440 = 4320.
 */
package com.talvetra.gamesdk.util;

/**
 * 附近玩家的活跃时间范围
 */
public enum MDKTimeType {
    MINUTE_15(15), HOUR_1(60), DAY_1(1440), DAY_3(4320);

    private final int minutes;

    MDKTimeType(int minutes) {
        this.minutes = minutes;
    }

    public int getMinutes() {
        return minutes;
    }
}
