package com.priterel.nowbook.model.navigationbar;

import java.io.Serializable;
import java.util.List;

/** The page's bottom toolbar (showToolbar): height in dp, background colour and items. */
public class BottomBarInfo implements Serializable {
    public String height;
    public String color;
    public List<BottomItemInfo> items;

    public static class BottomItemInfo implements Serializable {
        public String id;
        public String icon;
        public String title;
        public String textColor;
    }
}
