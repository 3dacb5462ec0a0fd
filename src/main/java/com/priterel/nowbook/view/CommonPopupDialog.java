/*
 * Builds its whole layout in code: each row is a TextView added to a vertical LinearLayout, and
 * the window is pinned to the bottom at full width. The grey root background shows through the 1
 * px gaps between item rows and the 8 dp gap above the last row, which act as separators.
 */
package com.priterel.nowbook.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priterel.nowbook.R;

import java.util.List;

/**
 * Choice sheet at the bottom of the screen: an optional title, one row per ButtonItem and a last
 * row (rightText, e.g. "取消"). A tap runs the row's listener and closes the dialog.
 */
public class CommonPopupDialog extends Dialog {

    public CommonPopupDialog(Context context, String title, List<ButtonItem> items, String rightText) {
        // With this constructor the last row only closes the dialog, since its listener is null.
        this(context, title, items, rightText, null);
    }

    public CommonPopupDialog(Context context, String title, List<ButtonItem> items, String rightText,
                             ButtonItem.OnClickListener listener) {
        super(context, R.style.MyAlertDialogStyle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFEEEEEE);
        if (!TextUtils.isEmpty(title)) {
            // The title row gets no click handling, so tapping it leaves the dialog open.
            addRow(root, title, 0xFF999999, 0, null, false);
        }
        // Items appear in list order; an empty list leaves just the optional title and the last
        // row.
        for (ButtonItem item : items) {
            addRow(root, item.text, 0xFF333333, 1, item.listener, true);
        }
        addRow(root, rightText, 0xFF333333, dp(8), listener, true);
        setContentView(root);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void addRow(LinearLayout root, String text, int color, int topMargin,
                        final ButtonItem.OnClickListener listener, boolean clickable) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setTextColor(color);
        row.setTextSize(16);
        row.setGravity(Gravity.CENTER);
        row.setBackgroundColor(Color.WHITE);
        row.setPadding(0, dp(14), 0, dp(14));
        if (clickable) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener still closes the dialog; a given listener runs before
                    // dismiss.
                    if (listener != null) {
                        listener.onClick();
                    }
                    dismiss();
                }
            });
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = topMargin;
        root.addView(row, lp);
    }

    private int dp(int value) {
        // Converts dp to px with rounding: 14 dp at density 2.75 is round(38.5) = 39 px.
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }
}
