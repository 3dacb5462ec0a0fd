/*
 * A Dialog on the context's default theme that also acts as a View.OnClickListener, with fields
 * for a message view, a cancel button, and root, content and bottom views.
 */
package com.priterel.nowbook.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class CustomPopupDialog extends Dialog implements View.OnClickListener {

    private static final int BUTTON_ITEM_ID = 135798656;
    private TextView mMessageTv;
    private TextView mCancelBtn;
    private ViewGroup mRootView;
    private ViewGroup mContentView;
    private View mBottomView;

    public CustomPopupDialog(Context context) {
        super(context);

    }

    @Override
    public void onClick(View v) {
    }
}
