/*
 * Holds a list of url strings together with an integer index.
 */
package com.priterel.nowbook.model;

import java.util.List;

public class LogosRes {
    public int index;
    public List<String> urls;
}
