/*
 * Keeps at most one loading spinner in a static field. Showing a new spinner dismisses the
 * previous one, and dismissLoadingDialog or Back clears it. The confirm dialog is built from a
 * DialogInfo and shown through CommDialog, separate from the spinner.
 */
package com.priterel.nowbook.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priterel.nowbook.model.navigationbar.DialogInfo;
import com.priterel.nowbook.view.CommDialog;

/** The one loading spinner (Back closes it and calls OnBackListener) and the confirm dialog. */
public class LoadingDialogUtils {
    /**
     * The spinner now showing, or null when none is; it holds a reference to the activity's dialog
     * until cleared.
     */
    private static Dialog loadingDialog;

    public interface OnBackListener {
        void onBack();
    }

    public static void showLoadingDialog(Activity activity, OnBackListener listener) {
        showLoadingDialogWithMessage(activity, null, listener);
    }

    public static void showLoadingDialogWithMessage(Activity activity, String message, final OnBackListener listener) {
        // Closes any earlier spinner first, so only one is ever shown.
        dismissLoadingDialog();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int pad = DensityUtils.dip2px(activity, 16);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(activity));
        // A null or empty message shows the spinner alone.
        if (!TextUtils.isEmpty(message)) {
            TextView text = new TextView(activity);
            text.setText(message);
            layout.addView(text);
        }
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // Touches outside do not close it, but Back still cancels it.
        dialog.setCanceledOnTouchOutside(false);
        // Runs only on a cancel (Back), not on dismissLoadingDialog, so onBack fires only when the
        // user backs out. The field is cleared so a later dismiss does not act on a closed dialog.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                loadingDialog = null;
                if (listener != null) {
                    listener.onBack();
                }
            }
        });
        // Stored before show() so a dismiss right after this call can find it.
        loadingDialog = dialog;
        dialog.show();
    }

    public static void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * The title is left null; only the message and the two labels are set.
     */
    public static void showConfirmDialog(Activity activity, String message, String yes, String no, CommDialog.onClickListener listener) {
        DialogInfo info = new DialogInfo();
        info.message = message;
        info.yesLabel = yes;
        info.noLabel = no;
        new CommDialog(activity).showDialogView(info, listener);
    }
}
