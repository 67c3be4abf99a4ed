/*
 * A ViewPager whose swiping can be turned off with setNoScroll(true). Touch and intercept calls
 * then return false, so the pager neither starts nor continues a drag. Paging from code still
 * works, and the one-argument setCurrentItem jumps without animation.
 */
package com.jaltanix.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {
    private boolean noScroll = false;
    
    public NoScrollViewPager(Context context) {
        super(context);
    }
    
    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }
    
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        event.getAction();
        // 禁止滑动时不处理触摸事件
        if(noScroll){
            return false;
        }else{
            return super.onTouchEvent(event);
        }
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here leaves the gesture to child views.
        if (noScroll)
            return false;
        else
            return super.onInterceptTouchEvent(event);
    }
    
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }
    
    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, false);
    }
}
