/*
 * Decides whether a pull-to-refresh gesture may start: refresh is allowed only when the content
 * view is judged unable to scroll further up, and the rest of PtrHandler is left to subclasses.
 */
package com.priterel.nowbook.view;

import android.os.Build;
import android.view.View;
import android.widget.AbsListView;

import com.priterel.nowbook.utils.LogUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public abstract class PeiHandler implements PtrHandler {

    public static boolean canChildScrollUp(View view) {
        LogUtils.logInfo("xyz","view.getScrollY() : " + view.getScrollY());
        // Below Ice Cream Sandwich, a list counts as scrolled when it is past its first item or
        // its first child sits above the top padding; other views use a 30 px scrollY threshold.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (view instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) view;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else {
                return view.getScrollY() > 30;
            }
        } else {

            // From Ice Cream Sandwich on, only scrollY is checked, with a larger 80 px threshold,
            // so scrollY 50 still allows a pull.
            return view.getScrollY() > 80;
        }
    }

    /**
     * 内容不能继续向上滚动时，才允许下拉
     */
    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame,
                                                      View content, View header) {
        // Only the content view decides; frame and header are not consulted.
        return !canChildScrollUp(content);
    }


    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                     View header) {
        return checkContentCanBePulledDown(frame, content, header);
    }

}
