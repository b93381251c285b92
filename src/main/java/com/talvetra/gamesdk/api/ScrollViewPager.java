/*
 * A ViewPager whose swipe paging can be switched on and off at run time.
 */
package com.talvetra.gamesdk.api;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以关掉手势滑动的 ViewPager
 */
public class ScrollViewPager extends ViewPager {
    private boolean touchScrollEnabled = true;

    public ScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableTouchScroll(boolean enabled) {
        touchScrollEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When paging is disabled, the short-circuit skips ViewPager's handlers entirely. The
        // pager then neither intercepts nor consumes touches, so child views still receive them,
        // and paging from code is unaffected.
        return touchScrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return touchScrollEnabled && super.onTouchEvent(ev);
    }
}
