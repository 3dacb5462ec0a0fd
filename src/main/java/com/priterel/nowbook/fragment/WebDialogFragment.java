/*
 * Shows a web page in a dialog docked to one side of the screen. show() stores the listener in a
 * static field and passes the popup info as a fragment argument. onCreate reads the info back,
 * onCreateDialog places and sizes the window from info.type, and onCreateView builds a WebView and
 * loads the resolved url. onDestroyView detaches and destroys that WebView, and onDismiss reports
 * info.type to the listener.
 */
package com.priterel.nowbook.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.priterel.nowbook.R;
import com.priterel.nowbook.js.WebViewSettingHelp;
import com.priterel.nowbook.model.navigationbar.WebViewPopupInfo;
import com.priterel.nowbook.utils.ClientUtils;

/**
 * Side sheet opened by the page (showSideByType): a web page docked at the side named by the
 * info's type ("left", "top", "bottom", else right). Closed by back or a tap outside, it reports
 * its type to the listener.
 */
public class WebDialogFragment extends DialogFragment {
    /**
     * Static, so one listener is shared by every instance and outlives each fragment; each show()
     * call replaces the previous listener.
     */
    private static DismissListener dismissListener;
    private WebViewPopupInfo info;
    private WebView webView;

    /**
     * commitAllowingStateLoss lets this run after the host has saved its state. The info travels
     * as a Serializable argument, so a re-created fragment can read it again.
     */
    public static void show(FragmentManager manager, WebViewPopupInfo info, DismissListener listener) {
        dismissListener = listener;
        WebDialogFragment fragment = new WebDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_BEAN", info);
        fragment.setArguments(args);
        manager.beginTransaction().add(fragment, "WebDialogFragment").commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts from a full-screen, title-less theme; onCreateDialog then shrinks and docks the
        // window.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
        // show() always sets these arguments; a fragment created any other way has none, and this
        // line fails on the null.
        info = (WebViewPopupInfo) getArguments().getSerializable("EXTRA_BEAN");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        // Maps the type to a side: "left" gives START, "top" gives TOP, "bottom" gives BOTTOM, and
        // any other value, including null, gives END (the right side).
        int gravity = "left".equals(info.type) ? Gravity.START : "top".equals(info.type) ? Gravity.TOP
                : "bottom".equals(info.type) ? Gravity.BOTTOM : Gravity.END;
        boolean horizontal = gravity == Gravity.TOP || gravity == Gravity.BOTTOM;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setGravity(gravity);
        // Top and bottom sheets span the full width and take three fifths of the height. Side
        // sheets span the full height and take four fifths of the width, e.g. 864 px on a 1080 px
        // screen.
        window.setLayout(horizontal ? ViewGroup.LayoutParams.MATCH_PARENT : metrics.widthPixels * 4 / 5,
                horizontal ? metrics.heightPixels * 3 / 5 : ViewGroup.LayoutParams.MATCH_PARENT);
        // Dims the page behind the sheet to 40 %.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(0.4f);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.webview_dialog_fragment, container, false);
        // Built in code and added to the container frame, so onDestroyView can detach and destroy
        // this exact instance.
        webView = new WebView(getActivity());
        ((ViewGroup) rootView.findViewById(R.id.container_framelayout)).addView(webView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Settings are applied before loadUrl, so they govern the first load.
        new WebViewSettingHelp(webView, getActivity(), null).doWebViewSetting();
        // parseUrl resolves a bundle-relative link to a loadable URL.
        webView.loadUrl(ClientUtils.parseUrl(info.url));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.destroy();
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for back, for an outside tap and for an explicit dismiss alike; the listener gets
        // the side type in each case.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(info.type);
        }
    }

    public interface DismissListener {
        void onDismiss(String type);
    }
}
