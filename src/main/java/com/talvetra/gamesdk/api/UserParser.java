/*
 * Copies the fields of a server user JSON into an MDKPersional, using defaults for absent keys.
 */
package com.talvetra.gamesdk.api;

import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.util.MDKSexType;
import com.talvetra.gamesdk.util.MDKUserType;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 把服务器返回的用户 JSON 填进用户对象
 */
class UserParser {

    static void parse(JSONObject json, MDKPersional user) {
        user.setUserId(json.optString("uid"));
        user.setName(json.optString("name"));
        String sex = json.optString("sex");
        // "F" and "M" map to Female and Male; anything else, including an absent key, is Unknown.
        user.setSexType("F".equals(sex) ? MDKSexType.Female : "M".equals(sex) ? MDKSexType.Male : MDKSexType.Unknown);
        user.setAge(json.optInt("age"));
        // An absent distance defaults to "0", and vip counts only when it is exactly 1.
        user.setDistance(json.optString("distance", "0"));
        user.setMomoVip(json.optInt("vip") == 1);
        user.setCity(json.optString("city"));
        JSONArray photos = json.optJSONArray("photos");
        // Without photos, the user's photo URLs are left as they were.
        if (photos != null) {
            String[] urls = new String[photos.length()];
            for (int i = 0; i < urls.length; i++) {
                urls[i] = photos.optString(i);
            }
            user.setSmallPhotoUrls(urls);
        }
        // user_type is used as an index into MDKUserType's declaration order, and an absent value
        // reads as 0.
        user.setUserType(MDKUserType.values()[json.optInt("user_type")]);
    }
}
