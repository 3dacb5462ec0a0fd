/*
 * Builds a row of equal tab buttons from BottomInfo.tabs and keeps one fragment per tab in lists
 * indexed like the tabs. setTabData must run first. changeTab then adds or shows the chosen
 * fragment in R.id.tab_content, hides the others and redraws every button as selected or not.
 * currentIndex starts at -1, so the first valid changeTab always proceeds and getCurrentFragment
 * returns null until then. Fragments are tagged by position, which lets a recreated activity reuse
 * the ones its FragmentManager restored.
 */
package com.priterel.nowbook.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.priterel.nowbook.R;
import com.priterel.nowbook.fragment.MainWebViewFragment;
import com.priterel.nowbook.model.navigationbar.BottomBarInfo;
import com.priterel.nowbook.model.navigationbar.BottomInfo;
import com.priterel.nowbook.model.navigationbar.MenuInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom tab bar of MainActivity: one BottomItemView per MenuInfo of the bundle's config, each tab
 * owning a MainWebViewFragment on its link, shown in R.id.tab_content.
 */
public class TabLayout extends LinearLayout {
    /**
     * itemViews, fragments and tabs share indexes, and setTabData refills all three together.
     */
    private final List<BottomItemView> itemViews = new ArrayList<>();
    private final List<Fragment> fragments = new ArrayList<>();
    private List<MenuInfo> tabs;
    private OnTabClickListener tabClickListener;
    private int currentIndex = -1;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabData(BottomInfo info, OnTabClickListener listener) {
        tabClickListener = listener;
        tabs = info.tabs;
        // Clearing everything and resetting currentIndex makes a repeated call rebuild the bar
        // from scratch. The next changeTab then shows a tab even if its index is unchanged.
        removeAllViews();
        itemViews.clear();
        fragments.clear();
        currentIndex = -1;
        FragmentManager fm = getFragmentManager();
        // This is 8 dp of vertical padding in pixels, so at density 2.0 it is 16 px.
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < tabs.size(); i++) {
            final int index = i;
            BottomItemView itemView = new BottomItemView(getContext());
            itemView.setGravity(Gravity.CENTER);
            itemView.setPadding(0, padding, 0, padding);
            itemView.setTabItemData(itemInfo(tabs.get(i), false));
            itemView.setBottomClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeTab(index);
                    if (tabClickListener != null) {
                        tabClickListener.onTabClick(tabs.get(index));
                    }
                }
            });
            // Width 0 with weight 1 gives each tab an equal share, so three tabs each take a
            // third.
            addView(itemView, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            itemViews.add(itemView);
            // A fragment restored by the FragmentManager after a recreation is reused.
            Fragment fragment = fm.findFragmentByTag(tag(i));
            if (fragment == null) {
                fragment = new MainWebViewFragment();
                Bundle args = new Bundle();
                // A new fragment learns its page only through this argument. A restored fragment
                // keeps the arguments it was saved with.
                args.putString("WEB_URL", tabs.get(i).link);
                fragment.setArguments(args);
            }
            fragments.add(fragment);
        }
    }

    public void changeTab(int index) {
        // Out-of-range indexes and a click on the tab already shown create no transaction.
        if (index < 0 || index >= fragments.size() || index == currentIndex) {
            return;
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (i == index) {
                // A fragment is added only the first time its tab is chosen. Afterwards it is only
                // shown and hidden, so its page stays loaded.
                if (fragment.isAdded()) {
                    ft.show(fragment);
                } else {
                    ft.add(R.id.tab_content, fragment, tag(i));
                }
            } else if (fragment.isAdded()) {
                ft.hide(fragment);
            }
            itemViews.get(i).setTabItemData(itemInfo(tabs.get(i), i == index));
        }
        // Committed at once, so the shown fragment's page (and bridge) exists for the click callback.
        // Set first: the commit's onHiddenChanged asks for the current tab.
        currentIndex = index;
        ft.commitNowAllowingStateLoss();
    }

    public Fragment getCurrentFragment() {
        return currentIndex < 0 ? null : fragments.get(currentIndex);
    }

    private FragmentManager getFragmentManager() {
        return ((FragmentActivity) getContext()).getSupportFragmentManager();
    }

    private static String tag(int index) {
        return "tab_" + index;
    }

    private static BottomBarInfo.BottomItemInfo itemInfo(MenuInfo tab, boolean selected) {
        BottomBarInfo.BottomItemInfo item = new BottomBarInfo.BottomItemInfo();
        String icon = selected ? tab.iconSelected : tab.iconNormal;
        // Local icons are resolved inside the app's assets under local_bundle. Any other value is
        // used as given.
        item.icon = tab.isLocalIcon ? "file:///android_asset/local_bundle/" + icon : icon;
        item.title = tab.title;
        item.textColor = selected ? "#FF8A00" : "#999999";
        return item;
    }

    public interface OnTabClickListener {
        void onTabClick(MenuInfo tab);
    }
}
