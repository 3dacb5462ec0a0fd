package com.priterel.nowbook.view;

/**
 * One choice of a CommonPopupDialog: its text and what a tap on it does.
 */
public class ButtonItem {
    final String text;
    final OnClickListener listener;

    public ButtonItem(String text, OnClickListener listener) {
        this.text = text;
        this.listener = listener;
    }

    public interface OnClickListener {
        void onClick();
    }
}
