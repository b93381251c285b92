/*
 * Plain data holder for a platform user's basic profile, filled by UserParser. String fields start
 * empty and the sex starts as Unknown, so an unfilled user reads as blank rather than null.
 */
package com.talvetra.gamesdk.bean;

import com.talvetra.gamesdk.util.MDKSexType;

/**
 * 平台用户的基本信息
 */
public class MDKUser {
    private String userId = "";
    private String name = "";
    private MDKSexType sexType = MDKSexType.Unknown;
    /**
     * Distance is kept as text, the way UserParser reads it.
     */
    private String distance = "";
    private boolean momoVip = false;
    private String city = "";
    /**
     * Null until set, and the getter returns this same array, not a copy.
     */
    private String[] smallPhotoUrls = null;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public MDKSexType getSexType() {
        return sexType;
    }

    public void setSexType(MDKSexType sexType) {
        this.sexType = sexType;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public boolean isMomoVip() {
        return momoVip;
    }

    public void setMomoVip(boolean momoVip) {
        this.momoVip = momoVip;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String[] getSmallPhotoUrls() {
        return smallPhotoUrls;
    }

    public void setSmallPhotoUrls(String[] smallPhotoUrls) {
        this.smallPhotoUrls = smallPhotoUrls;
    }
}
