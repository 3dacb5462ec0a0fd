/*
 * Single callback that delivers QR code callback data as a String.
 */
package com.priterel.nowbook.listener;

public interface QRCodeListener {
    void onCallBack(String callbackData);
}
