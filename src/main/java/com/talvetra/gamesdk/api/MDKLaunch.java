/*
 * Builds intents for the caller to start. Platform intents are implicit actions limited to the
 * platform client package. They are refused with MDKSupportException when MDKMomo reports that the
 * installed client cannot serve the SDK.
 */
package com.talvetra.gamesdk.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talvetra.gamesdk.exception.MDKSupportException;

/**
 * 打开平台客户端或 SDK 自己的页面
 */
public class MDKLaunch {

    /**
     * 平台客户端里本游戏的论坛
     */
    public Intent getMomobaActivityIntent(Context context) throws MDKSupportException {
        Intent intent = platformIntent("com.talvetra.momo.action.FORUM");
        // Read from AuthConfig, so register must have run first.
        intent.putExtra("appid", AuthConfig.getInstance().getAppid());
        return intent;
    }

    /**
     * 平台客户端里用户的资料页
     */
    public Intent getUserProfileActivityIntent(String userId, Context context) throws MDKSupportException {
        Intent intent = platformIntent("com.talvetra.momo.action.PROFILE");
        intent.putExtra("momoid", userId);
        return intent;
    }

    /**
     * 反馈页里用户自己提的问题
     */
    public Intent getMyQuestionActivityIntent(Context context) {
        // An explicit intent to the SDK's own activity, so it works without the platform client.
        Intent intent = new Intent(context, MDKFeedbackActivity.class);
        intent.putExtra(MDKFeedbackActivity.KEY_ACTION, MDKFeedbackActivity.ACTION_MY_QUESTION);
        return intent;
    }

    /**
     * 没有可用的平台客户端时，打开它的下载地址
     */
    public Intent getFallbackActivityIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(MDKMomo.defaultMDKMomo().getMomoAPKDownloadUrl()));
    }

    private Intent platformIntent(String action) throws MDKSupportException {
        if (!MDKMomo.defaultMDKMomo().isSupportGameSDK()) {
            throw new MDKSupportException();
        }
        Intent intent = new Intent(action);
        // Setting the package keeps the implicit action from resolving to any other app.
        intent.setPackage("com.talvetra.momo");
        // NEW_TASK lets a non-activity context start the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
