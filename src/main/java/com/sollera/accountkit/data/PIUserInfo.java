package com.sollera.accountkit.data;

/**
 * 账号的用户信息，由账号中心交给 ProcessListener
 */
public class PIUserInfo {
}
