/*
 * Server queries for the signed-in user, friends, listed users, groups and nearby players. Each
 * one posts with the saved token through doPostWithToken to a path under API. data then unwraps
 * the reply's data object, and UserParser fills one MDKPersional per user. A missing user or list
 * field is reported as MDKException 40104. The calls block on the network, so they belong off the
 * main thread, for example inside ContextAsyncTask.doTask.
 */
package com.talvetra.gamesdk.api;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.bean.MDKUser;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.util.MDKArrayList;
import com.talvetra.gamesdk.util.MDKAuthType;
import com.talvetra.gamesdk.util.MDKSexType;
import com.talvetra.gamesdk.util.MDKTimeType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户、好友、附近玩家的信息，都从服务器获取
 */
public class MDKInfo extends BaseAPI {
    static final String API = "https://game-api.talvetra.com/game/2/";

    public MDKArrayList<MDKUser> getFriendList(MDKAuthType authType) throws MDKException {
        Map<String, String> maps = new HashMap<String, String>();
        // Sent as the enum ordinal, so reordering MDKAuthType constants changes what the server
        // receives.
        maps.put("relation", authType.ordinal() + "");
        return parseUsers(data(doPostWithToken(API + "friend/list", maps)).optJSONArray("list"));
    }

    public MDKPersional getUserInfo(String userId) throws MDKException {
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("remoteid", userId);
        // The reply's user object is parsed, and a reply without one throws 40104.
        return parseUser(data(doPostWithToken(API + "user/info", maps)).optJSONObject("user"));
    }

    public MDKArrayList<MDKUser> getUserList(String[] userIds) throws MDKException {
        Map<String, String> maps = new HashMap<String, String>();
        // Comma-joined: {"1","2","3"} becomes "1,2,3", and an empty array sends an empty string.
        maps.put("remoteids", join(userIds));
        return parseUsers(data(doPostWithToken(API + "user/list", maps)).optJSONArray("list"));
    }

    /**
     * 设备最后已知位置附近的玩家，由近到远，从第 index 个起最多 count 个
     */
    public MDKArrayList<MDKUser> getNearbyPlayerList(MDKSexType sexType, MDKTimeType timeType, boolean refresh,
                                                     int index, int count, Context context) throws MDKException {
        // Resolved first, so a device without a location fails with 40301 before any request is
        // sent.
        Location location = lastKnownLocation(context);
        Map<String, String> maps = new HashMap<String, String>();
        // Female becomes F, Male becomes M, and any other value becomes an empty string.
        maps.put("sex", sexType == MDKSexType.Female ? "F" : sexType == MDKSexType.Male ? "M" : "");
        maps.put("minutes", timeType.getMinutes() + "");
        maps.put("refresh", refresh ? "1" : "0");
        maps.put("index", index + "");
        maps.put("count", count + "");
        // Latitude and longitude are sent as decimal strings built from the double values.
        maps.put("lat", location.getLatitude() + "");
        maps.put("lng", location.getLongitude() + "");
        return parseUsers(data(doPostWithToken(API + "user/nearby", maps)).optJSONArray("list"));
    }

    public MDKPersional getPersonalInfo() throws MDKException {
        return parseUser(data(doPostWithToken(API + "user/profile", new HashMap<String, String>())).optJSONObject("user"));
    }

    /**
     * 用户所在的群组，每个是 {"gid", "name"}
     */
    JSONArray getGroupList() throws MDKException {
        // Unlike the user lists, a missing list is not checked here and comes back as null.
        return data(doPostWithToken(API + "group/list", new HashMap<String, String>())).optJSONArray("list");
    }

    static Location lastKnownLocation(Context context) throws MDKException {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            // The network provider is tried first, with GPS as the fallback. A missing location
            // permission throws SecurityException, which is handled as no location.
            location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location == null) {
                location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        } catch (SecurityException e) {
            location = null;
        }
        if (location == null) {
            throw new MDKException(40301, "无法获取当前位置");
        }
        return location;
    }

    static JSONObject data(String response) throws MDKException {
        try {
            // getJSONObject throws when data is missing or is not an object, and that becomes
            // 40104.
            return new JSONObject(response).getJSONObject("data");
        } catch (JSONException e) {
            throw new MDKException(40104, "服务器数据解析失败", e);
        }
    }

    static MDKPersional parseUser(JSONObject json) throws MDKException {
        // Null when optJSONObject found no object for the key or index.
        if (json == null) {
            throw new MDKException(40104, "服务器数据解析失败");
        }
        MDKPersional user = new MDKPersional();
        UserParser.parse(json, user);
        return user;
    }

    /**
     * Generic so a caller can fill its own MDKArrayList subclass. A single entry that is not an
     * object aborts the whole list with 40104.
     */
    static <T extends MDKArrayList<MDKUser>> T parseUsers(JSONArray list, T users) throws MDKException {
        if (list == null) {
            throw new MDKException(40104, "服务器数据解析失败");
        }
        for (int i = 0; i < list.length(); i++) {
            users.add(parseUser(list.optJSONObject(i)));
        }
        return users;
    }

    private static MDKArrayList<MDKUser> parseUsers(JSONArray list) throws MDKException {
        return parseUsers(list, new MDKArrayList<MDKUser>());
    }

    private static String join(String[] ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(id);
        }
        return sb.toString();
    }
}
