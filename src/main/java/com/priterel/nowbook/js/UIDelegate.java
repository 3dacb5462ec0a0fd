/*
 * Declares the callbacks a host screen supplies so that script-driven code can control it:
 * starting, ending and enabling refresh, switching tabs, the navigation bar's visibility, title
 * and colours, a search view with its text and hint, right-side items and icons, the title bar,
 * the toolbar, a play bar and a report dialog's two answers.
 */
package com.priterel.nowbook.js;

public interface UIDelegate {

    public void startRefresh();

    public void refreshComplete();

    public void delegateRefreshEnable(boolean enable);

    public void changeTab(int tabIndex);

    public void showNavigation();


    public void hideNavigation();


    public void navigationTitle(String title);


    public void navigationColor(String colorStr);

    public void navigationTitleColor(String colorStr);

    public void showSearchIcon();

    public void showCollectIcon(int value);

    public void hideRightItem();

    /**
     * The only member that returns a value, letting callers read the search view's current text.
     */
    public String getSearchText();

    public void showSearchView();

    public void setPlayBarVisible(boolean visible, int position);

    public void setSearchHint(String hint);

    public void hideSearchView();

    public void setRightText(String text);

    public void setRightTextColor(String colorStr);

    public void reportDialogCancel();

    public void reportDialogSure();

    public void showScanIcon();


    public void showShareIcon();


    public void showRightItem(String text);


    public void showBookmarksIcon(boolean show);


    public void setLeftItemVisible(boolean isVisible);


    public void showSignInIcon();


    public void showMessageIcon(String icon);

    public void hideTitleBar();

    public void showTitleBar();

    public void hideToolbar();

    public void showToolbar(String title);
}
