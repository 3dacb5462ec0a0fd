/*
 * Fills its window with a dimmed, tap-to-close FrameLayout holding a white list in the top end
 * corner, two fifths of the window width wide. show resizes the window to end at the height given
 * to the constructor and opens it just below the anchor.
 */
package com.priterel.nowbook.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.priterel.nowbook.menu.RightMenuAdapter;
import com.priterel.nowbook.model.navigationbar.RightMenuInfo;

import java.util.ArrayList;

/**
 * The title bar's right menu: a list of RightMenuInfo rows at the top right under the anchor, over
 * a dimmed area that closes the window when tapped.
 */
public class MenuPopWindow extends PopupWindow {
    private final ListView listView;
    private final int fullHeight;

    public MenuPopWindow(Context context, int width, int height, ArrayList<RightMenuInfo> items) {
        super(width, height);
        fullHeight = height;
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(0x66000000);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        // Rows and list share one width: a 1080 px window gives 432 px.
        listView.setAdapter(new RightMenuAdapter(context, items, width * 2 / 5));
        root.addView(listView, new FrameLayout.LayoutParams(width * 2 / 5,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
        setFocusable(true);
        setOutsideTouchable(true);
        // A transparent background together with outside-touchable and focusable lets a touch
        // outside the window or Back close it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void show(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Height left below the anchor: fullHeight 1920, anchor top 75 and anchor height 150 give
        // 1695.
        setHeight(fullHeight - location[1] - anchor.getHeight());
        showAsDropDown(anchor);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }
}
