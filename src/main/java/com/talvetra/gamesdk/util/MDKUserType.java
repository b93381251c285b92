/*
 * Three account kinds in fixed order, with ordinals 0 to 2.
 */
package com.talvetra.gamesdk.util;

/**
 * 普通账号、一键登录的账号、已绑定手机的一键登录账号
 */
public enum MDKUserType {
    MDKUserTypeNormal, MDKUserTypeQuickLogin, MDKUserTypeQuickLoginBind
}
