/*
 * Serializable payment result: type, result text, untyped raw data, order id and client.
 */
package com.priterel.nowbook.model;

import java.io.Serializable;

public class PayPayPalResult implements Serializable {
    public String type;
    public String result;

    public Object rawData;
    public String orderId;
    public String client;
}
