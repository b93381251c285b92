/*
 * Pulls the current user's new messages through one shared instance. It posts to message/fetch
 * with the token, reads the list array from the reply's data, and turns each entry's id and
 * content into an MDKMessage.
 */
package com.talvetra.gamesdk.api;

import com.talvetra.gamesdk.bean.MDKMessage;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.util.MDKArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 从服务器取用户的新消息
 */
class MessageManager extends BaseAPI {
    private static final MessageManager instance = new MessageManager();

    static MessageManager getInstance() {
        return instance;
    }

    MDKArrayList<MDKMessage> fetchMessages() throws MDKException {
        JSONArray list = MDKInfo.data(doPostWithToken(MDKInfo.API + "message/fetch", new HashMap<String, String>()))
                .optJSONArray("list");
        MDKArrayList<MDKMessage> messages = new MDKArrayList<MDKMessage>();
        // A reply without a list gives an empty result instead of an error. A missing id or
        // content becomes an empty string.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject json = list.optJSONObject(i);
            messages.add(new MDKMessage(json.optString("id"), json.optString("content")));
        }
        return messages;
    }
}
