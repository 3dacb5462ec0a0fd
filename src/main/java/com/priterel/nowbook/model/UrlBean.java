/*
 * Carries a url, a toast tip text and untyped params.
 */
package com.priterel.nowbook.model;

public class UrlBean {
    public String url;
    public String toastTip;
    public Object params;
}
