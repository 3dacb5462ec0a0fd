package com.priterel.nowbook.model.navigationbar;

import java.io.Serializable;
import java.util.ArrayList;

/** The title bar's right item (showRightItem): type "hide", "icon" or "menu" (with its popup entries). */
public class RightItemInfo implements Serializable {
    public String id;
    public String type;
    public String icon;
    public ArrayList<RightMenuInfo> popup;
}
