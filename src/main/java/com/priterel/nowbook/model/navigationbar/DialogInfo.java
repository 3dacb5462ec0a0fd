package com.priterel.nowbook.model.navigationbar;

import java.io.Serializable;

/** A confirm dialog as the page sends it (showDialog). */
public class DialogInfo implements Serializable {
    public String title;
    public String message;
    public String yesLabel;
    public String noLabel;
}
