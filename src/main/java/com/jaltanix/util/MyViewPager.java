package com.jaltanix.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Both overrides below skip ViewPager's own handling and just return swipeDisabled, so with the
 * default false this pager never consumes touch or hover events itself.
 */
public class MyViewPager extends ViewPager {

    boolean swipeDisabled = false;

    public MyViewPager(@NonNull Context context) {
        super(context);
    }

    public MyViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override public boolean onInterceptHoverEvent(MotionEvent event) {
        return swipeDisabled;
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        return swipeDisabled;
    }
}
