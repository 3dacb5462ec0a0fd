/*
 * Contract for setting the navigation bar from a bean and for showing or hiding the back button.
 */
package com.priterel.nowbook.js.apimodule;

import com.priterel.nowbook.js.jsbean.NavigationBarInfo;

public interface IJsSupportWebApi {

    public void setNavigationBar(NavigationBarInfo bean, IApiModule.IJSCallback jsCallback);

    public void showBackBtn();

    public void hideBackBtn();
}
