/*
 * Sends friend requests and shares to the platform server, and builds the intents for the feedback
 * page and the share picker. Each server call packs its arguments into a string map and posts it
 * with doPostWithToken to a path under MDKInfo.API. getShareWithUiItent builds an intent only when
 * AuthConfig reports a login, and it stores the share fields as extras. shareTo later reads those
 * same extras back from that intent, so both methods must use the same MDKShareActivity keys.
 */
package com.talvetra.gamesdk.api;

import android.content.Context;
import android.content.Intent;

import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.util.MDKShareViewType;

import java.util.HashMap;
import java.util.Map;

/**
 * 加好友、分享和反馈
 */
public class MDKOperate extends BaseAPI {

    public void applyBeFriends(String userId, String text) throws MDKException {
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("remoteid", userId);
        maps.put("text", text);
        doPostWithToken(MDKInfo.API + "friend/apply", maps);
    }

    /**
     * 把带链接的内容分享给好友
     */
    public void shareToFriendWithUrl(String content, String url, String imageUrl, String scheme, String callbackId)
            throws MDKException {
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("content", content);
        maps.put("url", url);
        maps.put("image_url", imageUrl);
        maps.put("scheme", scheme);
        maps.put("callback_id", callbackId);
        doPostWithToken(MDKInfo.API + "share/friends", maps);
    }

    /**
     * 分享给一个好友（toType "user"）或一个群组（toType "group"）
     */
    void shareTo(String toType, String toId, Intent shareIntent) throws MDKException {
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("to_type", toType);
        maps.put("to_id", toId);
        // Extras that are absent from the intent come back as null and go into the map as null
        // values. Callers pass the share page's own intent, which getShareWithUiItent built.
        maps.put("content", shareIntent.getStringExtra(MDKShareActivity.KEY_SHARE_CONTENT));
        maps.put("image_url", shareIntent.getStringExtra(MDKShareActivity.KEY_SHARE_IMAGE_URL));
        maps.put("scheme", shareIntent.getStringExtra(MDKShareActivity.KEY_SHARE_SCHEME));
        maps.put("summ", shareIntent.getStringExtra(MDKShareActivity.KEY_SHARE_SUMM));
        maps.put("callback_id", shareIntent.getStringExtra(MDKShareActivity.KEY_SHARE_CALLBACK));
        doPostWithToken(MDKInfo.API + "share/to", maps);
    }

    public Intent getFeedbackActivityIntent(Context context) {
        return new Intent(context, MDKFeedbackActivity.class);
    }

    /**
     * 选择好友或群组进行分享的页面，需要已登录
     */
    public Intent getShareWithUiItent(MDKShareViewType type, String content, String imageUrl, String scheme,
                                      String summ, String callbackId, Context context) throws MDKException {
        // The check runs before any intent is built, so a caller who is not logged in gets
        // MDKException 40102 and no intent.
        if (!AuthConfig.getInstance().isAuthorized()) {
            throw new MDKException(40102, "请先登录");
        }
        Intent intent = new Intent(context, MDKShareActivity.class);
        // The type is stored as the result of getValue, not as the enum itself.
        intent.putExtra(MDKShareActivity.KEY_SHARE_TYPE, type.getValue());
        intent.putExtra(MDKShareActivity.KEY_SHARE_CONTENT, content);
        intent.putExtra(MDKShareActivity.KEY_SHARE_IMAGE_URL, imageUrl);
        intent.putExtra(MDKShareActivity.KEY_SHARE_SCHEME, scheme);
        intent.putExtra(MDKShareActivity.KEY_SHARE_SUMM, summ);
        intent.putExtra(MDKShareActivity.KEY_SHARE_CALLBACK, callbackId);
        return intent;
    }
}
