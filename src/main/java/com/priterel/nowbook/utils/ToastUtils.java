/*
 * Posts each toast request to a Handler on the main looper, where show builds a short toast with
 * BasicConfig's context and, for the two centered variants, sets CENTER gravity; the bottom
 * variant keeps the default placement. Toasts appear after the caller returns, in posting order.
 */
package com.priterel.nowbook.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.priterel.nowbook.imageconfig.BasicConfig;

/** Toasts on the app context; callable from any thread (the bridge calls from its own). */
public class ToastUtils {
    /**
     * Bound to the main looper, so every posted Runnable runs on the UI thread whichever thread
     * called.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showCenteredMessage(String msg) {
        show(msg, true);
    }

    public static void showCenterToast(String msg) {
        show(msg, true);
    }

    public static void showBottomToast(String msg) {
        show(msg, false);
    }

    private static void show(final String msg, final boolean centered) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(BasicConfig.getInstance().getContext(), msg, Toast.LENGTH_SHORT);
                if (centered) {
                    toast.setGravity(Gravity.CENTER, 0, 0);
                }
                toast.show();
            }
        });
    }
}
