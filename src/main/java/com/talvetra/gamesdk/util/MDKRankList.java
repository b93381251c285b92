/*
 * A list of MDKUser entries that also carries the own rank, 0 until set, and an area name, empty
 * until set; both setters accept any value, null included.
 */
package com.talvetra.gamesdk.util;

import com.talvetra.gamesdk.bean.MDKUser;

/**
 * 排行榜：榜上的用户，自己的名次，地区榜还有地区名
 */
public class MDKRankList extends MDKArrayList<MDKUser> {
    private int myRank = 0;
    private String areaName = "";

    public int getMyRank() {
        return myRank;
    }

    public void setMyRank(int myRank) {
        this.myRank = myRank;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }
}
