package com.priterel.nowbook.model;

import java.io.Serializable;

/**
 * desc : 存储在Sp中的数据类  主要存key-value数据
 * <p>
 * key : ""
 * value : ""
 * </p>
 */
public class PrefEntity implements Serializable {
    public String key;
    /**
     * value is a String; settings that are not text must be converted to and from text.
     */
    public String value;
}
