/*
 * Serializable share content: a link url, an image, a title and text.
 */
package com.priterel.nowbook.model;

import java.io.Serializable;

public class ShareBean implements Serializable {
    public String url;
    public String image;
    public String title;
    public String text;
}
