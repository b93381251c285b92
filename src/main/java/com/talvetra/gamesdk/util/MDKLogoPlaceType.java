/*
 * Each corner stores its Gravity flags, one horizontal and one vertical combined with bitwise OR,
 * and getGravity returns them ready to pass to a layout.
 */
package com.talvetra.gamesdk.util;

import android.view.Gravity;

/**
 * 用户中心入口图标在屏幕上的位置
 */
public enum MDKLogoPlaceType {
    MDKLogoPlaceTypeLeftTop(Gravity.LEFT | Gravity.TOP),
    MDKLogoPlaceTypeRightTop(Gravity.RIGHT | Gravity.TOP),
    MDKLogoPlaceTypeLeftBottom(Gravity.LEFT | Gravity.BOTTOM),
    MDKLogoPlaceTypeRightBottom(Gravity.RIGHT | Gravity.BOTTOM);

    private final int gravity;

    MDKLogoPlaceType(int gravity) {
        this.gravity = gravity;
    }

    public int getGravity() {
        return gravity;
    }
}
