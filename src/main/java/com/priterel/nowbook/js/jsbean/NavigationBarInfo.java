package com.priterel.nowbook.js.jsbean;

import java.io.Serializable;

/** The page's navigation bar settings, passed to IJsSupportWebApi.setNavigationBar (no reader yet). */
public class NavigationBarInfo implements Serializable {
}
