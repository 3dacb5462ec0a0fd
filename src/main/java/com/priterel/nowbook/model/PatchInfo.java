/*
 * Serializable patch details carrying only an integer HTML version, which toString prints.
 */
package com.priterel.nowbook.model;

import java.io.Serializable;

/**
 * desc : 补丁包相关信息
 */
public class PatchInfo implements Serializable {

    public int htmlVersion;

    @Override
    public String toString() {
        return "PatchInfo{" +
                "htmlVersion=" + htmlVersion +
                '}';
    }
}
