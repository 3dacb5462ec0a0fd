/*
 * App version record: an integer code, a name, a download address, update notes and a publish time
 * as text.
 */
package com.priterel.nowbook.model;

public final class VersionInfoEntity {

    /**
     * Integer code kept alongside the display text in versionName.
     */
    public int versionCode;
    public String versionName;
    public String downUrl;
    public String updateDescription;
    public String publishTime;

    @Override
    public String toString() {
        // Prints all five fields, quoting the String ones.
        return "VersionInfoEntity{" +
                "versionCode=" + versionCode +
                ", versionName='" + versionName + '\'' +
                ", downUrl='" + downUrl + '\'' +
                ", updateDescription='" + updateDescription + '\'' +
                ", publishTime='" + publishTime + '\'' +
                '}';
    }
}
