/*
 * Shared code and message envelope for server replies; isSuccess is true only when code equals 0.
 */
package com.priterel.nowbook.model;

public class BaseEntity {
    public int code;
    public String message;

    public boolean isSuccess() {
        return code == 0;
    }

    @Override
    public String toString() {
        return "BaseEntity{" +
                "code=" + code +
                ", message='" + message + '\'' +
                '}';
    }
}
