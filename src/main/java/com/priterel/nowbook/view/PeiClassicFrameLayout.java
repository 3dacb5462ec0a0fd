package com.priterel.nowbook.view;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

/**
 * Pull-to-refresh container of the web pages: ultra-ptr's frame layout with its classic header.
 */
public class PeiClassicFrameLayout extends PtrClassicFrameLayout {

    public PeiClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
