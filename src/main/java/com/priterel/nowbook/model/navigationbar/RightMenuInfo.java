package com.priterel.nowbook.model.navigationbar;

import java.io.Serializable;

/** One entry of the right item's pop-up menu. */
public class RightMenuInfo implements Serializable {
    public String id;
    public String title;
    public String icon;
}
