package com.priterel.nowbook.model.navigationbar;

import java.io.Serializable;

/** One bottom tab of the web bundle's config.json. */
public class MenuInfo implements Serializable {
    public String id;
    public String title;
    public String link;
    public String iconNormal;
    public String iconSelected;
    /** True when the icons are paths inside the bundled assets (local_bundle/), false for an installed update. */
    public boolean isLocalIcon;
}
