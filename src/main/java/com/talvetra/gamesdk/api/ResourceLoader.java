/*
 * Looks up a resource id by type and name in the app's own package; Android returns 0 when no such
 * resource exists.
 */
package com.talvetra.gamesdk.api;

import android.content.Context;

/**
 * 按名字取应用包里的资源 id
 */
public class ResourceLoader {

    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
