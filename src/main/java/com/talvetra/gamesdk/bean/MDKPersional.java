/*
 * Adds account type and age to MDKUser. A new instance starts as MDKUserTypeNormal with age 0
 * until UserParser or a caller sets them.
 */
package com.talvetra.gamesdk.bean;

import com.talvetra.gamesdk.util.MDKUserType;

/**
 * 用户的个人资料：基本信息之外还有账号类型和年龄
 */
public class MDKPersional extends MDKUser {
    private MDKUserType userType = MDKUserType.MDKUserTypeNormal;
    private int age = 0;

    public MDKUserType getUserType() {
        return userType;
    }

    public void setUserType(MDKUserType userType) {
        this.userType = userType;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }
}
