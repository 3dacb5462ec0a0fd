/*
 * Web app descriptor: untyped params, webAppFragment and webAppId. An inner ParamBean holds an
 * isTransWindows flag, an id and untyped book data.
 */
package com.priterel.nowbook.model;

public class WebUrlBean {
    public class ParamBean {
        public boolean isTransWindows;
        public String id;
        public Object bookData;
    }

    public Object params;
    public String webAppFragment;
    public String webAppId;
}
