/*
 * A ViewPager whose paging can be switched off with setCanScroll. While it is off, both touch
 * handlers return false without calling the base class, and scrollTo is ignored, so the pager
 * keeps its current offset. When it is on, events go to ViewPager as usual. An exception thrown by
 * the base touch handling is logged through FileLogger and the event is reported as not handled.
 */
package com.priterel.nowbook.view.pic;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.priterel.nowbook.utils.FileLogger;

public class FixedTouchViewPager extends ViewPager {
    /**
     * Starts true, so the pager behaves like a plain ViewPager until setCanScroll(false) is
     * called.
     */
    private boolean isCanScroll = true;

    public FixedTouchViewPager(Context context) {
        super(context);
    }

    public FixedTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            if (!isCanScroll) {
                return false;
            }
            return super.onTouchEvent(ev);
        } catch (Throwable e) {
            FileLogger.logError("FixedTouchViewPager", "onTouchEvent fix touch viewpager error happens, ev = " + ev);
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            if (!isCanScroll) {
                return false;
            }
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            FileLogger.logError("FixedTouchViewPager", "onInterceptTouchEvent fix touch viewpager error happens, ev= " + ev);
            return false;
        }
    }

    public void setCanScroll(boolean can) {
        isCanScroll = can;
    }

    /**
     * Every scrollTo call is dropped while scrolling is off, whether it comes from this class or
     * from the ViewPager base.
     */
    @Override
    public void scrollTo(int x, int y) {
        if (isCanScroll) {
            super.scrollTo(x, y);
        }
    }
}
