/*
 * Shows toasts for the welcome and notices, and places or removes a tappable user-center icon on
 * an activity's window. Every UI action is posted to a handler on the main looper, so callers may
 * be on any thread and the toast field is only touched on the main thread. The welcome and notice
 * calls first save the user's name through AuthConfig on the caller's thread, and then post.
 */
package com.talvetra.gamesdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.talvetra.gamesdk.util.MDKLogoPlaceType;

/**
 * 登录后的欢迎语和公告，以及游戏页面上进入用户中心的图标。可以在任何线程调用，界面操作都交给主线程
 */
class UserCenterManager {
    private static final String LOGO_TAG = "mdk_user_center_logo";
    private static UserCenterManager instance = null;

    /**
     * Holds the application context, so the shared instance doesn't keep the first caller's
     * activity alive.
     */
    private Context context;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The latest toast shown; dismiss cancels only this one.
     */
    private Toast toast = null;

    private UserCenterManager(Context context) {
        this.context = context.getApplicationContext();
    }

    static synchronized UserCenterManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserCenterManager(context);
        }
        return instance;
    }

    /**
     * 欢迎登录的用户，并记下他的名字
     */
    void showWelcome(String name) {
        AuthConfig.getInstance().saveUserName(name);
        show("欢迎回来，" + name, Toast.LENGTH_SHORT);
    }

    /**
     * 给登录的用户看公告，并记下他的名字
     */
    void showNotice(String content, String name) {
        AuthConfig.getInstance().saveUserName(name);
        show(name + "，" + content, Toast.LENGTH_LONG);
    }

    void showExtraNotice(String content) {
        show(content, Toast.LENGTH_LONG);
    }

    void dismiss() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }
            }
        });
    }

    private void show(final String text, final int duration) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Replaces the reference without cancelling the previous toast.
                toast = Toast.makeText(context, text, duration);
                toast.show();
            }
        });
    }

    /**
     * 在页面的 place 处放一个图标，点击打开用户中心
     */
    void showLogo(final Activity activity, final MDKLogoPlaceType place) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The decor view is searched by tag, so repeated calls add at most one icon per
                // window.
                ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
                if (decor.findViewWithTag(LOGO_TAG) != null) {
                    return;
                }
                ImageView logo = new ImageView(activity);
                logo.setTag(LOGO_TAG);
                // getResourceId gives 0 when that drawable is missing.
                logo.setImageResource(ResourceLoader.getResourceId(activity, "drawable", "mdk_ic_taskbar_icon"));
                logo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.startActivity(new Intent(activity, MDKPersionalCenterActivity.class));
                    }
                });
                // The icon is added straight to the decor view with the gravity from place, so it
                // floats above the activity's content.
                decor.addView(logo, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, place.getGravity()));
            }
        });
    }

    void hideLogo(final Activity activity) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
                // Finds the icon by the same tag and does nothing if there isn't one.
                View logo = decor.findViewWithTag(LOGO_TAG);
                if (logo != null) {
                    decor.removeView(logo);
                }
            }
        });
    }
}
