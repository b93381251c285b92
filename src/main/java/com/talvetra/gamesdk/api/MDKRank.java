/*
 * Fetches leaderboards from the server, either for the device's area or for everyone. Both public
 * methods build a parameter map and hand it to fetch. fetch adds rank_id and count, posts the map,
 * and turns the reply's list, my_rank and area_name into an MDKRankList.
 */
package com.talvetra.gamesdk.api;

import android.content.Context;
import android.location.Location;

import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.util.MDKRankList;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 排行榜：设备所在地区的榜和全服的榜
 */
public class MDKRank extends BaseAPI {

    public MDKRankList getAreaRankList(int rankId, boolean refresh, int count, Context context) throws MDKException {
        // The area board is keyed by the last known position from MDKInfo, which is sent as
        // decimal text in lat and lng.
        Location location = MDKInfo.lastKnownLocation(context);
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("lat", location.getLatitude() + "");
        maps.put("lng", location.getLongitude() + "");
        maps.put("refresh", refresh ? "1" : "0");
        return fetch("rank/area", rankId, count, maps);
    }

    public MDKRankList getWorldRankList(int rankId, int count) throws MDKException {
        return fetch("rank/world", rankId, count, new HashMap<String, String>());
    }

    /**
     * Adds its entries to the caller's map. A missing my_rank reads as 0, and a missing area_name
     * reads as an empty string.
     */
    private MDKRankList fetch(String path, int rankId, int count, Map<String, String> maps) throws MDKException {
        maps.put("rank_id", rankId + "");
        maps.put("count", count + "");
        JSONObject data = MDKInfo.data(doPostWithToken(MDKInfo.API + path, maps));
        MDKRankList rankList = MDKInfo.parseUsers(data.optJSONArray("list"), new MDKRankList());
        rankList.setMyRank(data.optInt("my_rank"));
        rankList.setAreaName(data.optString("area_name"));
        return rankList;
    }
}
