/*
 * Three outcomes of a login: success with the profile and login code, cancellation, or failure.
 */
package com.talvetra.gamesdk.api;

import com.talvetra.gamesdk.bean.MDKPersional;

/**
 * 登录结果的回调
 */
public interface LoginListener {
    void onSuccess(MDKPersional persional, String loginCode);

    void onCancel();

    void onFail(Exception e);
}
