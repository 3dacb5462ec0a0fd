package com.priterel.nowbook.model.navigationbar;

import java.io.Serializable;

/** A side sheet the page opens (showSideByType): which side/style and the page it shows. */
public class WebViewPopupInfo implements Serializable {
    public String type;
    public String url;
}
