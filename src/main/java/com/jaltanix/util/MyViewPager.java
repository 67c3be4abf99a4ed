package com.jaltanix.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * With swipeDisabled set, touches are taken without paging; with the default false the pager
 * swipes as a ViewPager does.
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
        return swipeDisabled || super.onTouchEvent(event);
    }
}
