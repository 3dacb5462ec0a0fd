/*
 * Shows the shared choice popup for an Activity, replacing any popup this manager is already
 * showing. The constructor builds a placeholder AlertDialog so that dialog is never null. Each
 * full showCommonPopup overload then checks isActivityValid, dismisses the current dialog if it is
 * visible, and creates a fresh CommonPopupDialog with the stored cancel flags. The context must be
 * an Activity, since the validity check casts it.
 */
package com.priterel.nowbook.htmlupdate;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;

import com.priterel.nowbook.R;
import com.priterel.nowbook.utils.LogUtils;
import com.priterel.nowbook.view.ButtonItem;
import com.priterel.nowbook.view.CommonPopupDialog;

import java.util.List;

/**
 * 用来显示公用弹出提示框
 *
 */
public class DialogManager {

	private Dialog dialog;
	private Context context;
	private boolean cancelable = true;
	private boolean canceledOnTouchOutside = true;
	private boolean autoDismiss = true;
	private android.support.v7.app.AlertDialog.Builder builder;

	public DialogManager(Context context) {
		this.context = context;
		builder = new android.support.v7.app.AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
		// This placeholder is never shown by this class; it only keeps dialog non-null for the
		// isShowing and getWindow checks.
		dialog = builder.create();
	}

	/**
	 * isDestroyed() 需要安卓4.2及以上
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public boolean isActivityValid() {
		// A null context is rejected first, before the Activity casts below could throw.
		if (context == null) {
			LogUtils.logWarn("DialogManager", "Fragment " + this + " not attached to Activity");
			return false;
		}
		// A dialog whose getWindow() returns null counts as invalid, so nothing is shown.
		if (dialog != null && dialog.getWindow() == null) {
			LogUtils.logWarn("DialogManager", "window null");
			return false;
		}
		if (((Activity) context).isFinishing()) {
			LogUtils.logWarn("DialogManager", "activity is finishing");
			return false;
		}
		// The runtime version check keeps isDestroyed from being called below API 17, where the
		// method does not exist.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) context).isDestroyed()) {
			LogUtils.logWarn("DialogManager", "activity is isDestroyed");
			return false;
		}

		return true;
	}

	/*
	 * 多个选择提示框
	 */
	public void showCommonPopup(List<ButtonItem> items, String rightText) {
		// Passes a null title to the three-argument form.
		showCommonPopup(null, items, rightText);

	}

	/*
	 * 多个选择提示框
	 */
	public void showCommonPopup(List<ButtonItem> items, String rightText, ButtonItem.OnClickListener listener) {
		showCommonPopup(null, items, rightText, listener);
	}

	/*
	 * 多个选择提示框
	 */
	public void showCommonPopup(String title, List<ButtonItem> items, String rightText) {
		if (!isActivityValid()) {
			LogUtils.logInfo("DialogManager", "showCommonPopupDialog ActivityInvalid..");
			return;
		}
		if (dialog.isShowing()) {
			// The previous dialog is dismissed before its reference is replaced.
			dialog.dismiss();
		}
		dialog = new CommonPopupDialog(context, title, items, rightText);
		// cancelable and canceledOnTouchOutside start true and have no setters here, so every
		// popup can be dismissed with back or an outside touch.
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		dialog.show();
	}

	/*
	 * 多个选择提示框
	 */
	public void showCommonPopup(String title, List<ButtonItem> items, String rightText, ButtonItem.OnClickListener listener) {
		if (!isActivityValid()) {
			LogUtils.logInfo("DialogManager", "showCommonPopupDialog ActivityInvalid..");
			return;
		}
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		// Same steps as the version without a listener, except that the listener is handed to
		// CommonPopupDialog.
		dialog = new CommonPopupDialog(context, title, items, rightText, listener);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		dialog.show();
	}

}
