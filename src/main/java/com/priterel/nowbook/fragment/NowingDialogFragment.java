/*
 * Shows a web page in a full-screen dialog with a close button, hosting a CommomWebViewFragment as
 * a child in container_framelayout. onCreate reads the url from the EXTRA_BEAN argument,
 * onCreateDialog shapes the window, and onCreateView inflates the layout and then attaches the
 * child web fragment. The dialog cannot be cancelled by back or by an outside touch, so in this
 * class only the close button dismisses it.
 */
package com.priterel.nowbook.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.priterel.nowbook.R;

public class NowingDialogFragment extends DialogFragment implements View.OnClickListener{
    private View rootView;
    private String url;

    private CommomWebViewFragment webFragment;

    private ImageView closeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
        if(getArguments() != null) url = getArguments().getString("EXTRA_BEAN");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Dimming is first cleared and then added back with dimAmount 0.2, so the content behind
        // is shaded at that amount instead of the theme's.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.2f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.webview_half_dialog, container, false);
        // A click listener on the root makes it absorb taps. onClick acts only on the close
        // button, so those taps do nothing.
        rootView.setOnClickListener(this);
        closeButton = rootView.findViewById(R.id.close_web_view);
        closeButton.setOnClickListener(this);
        loadWebFragment(url);
        return rootView;
    }

    private void loadWebFragment(String url){
        // After recreation the child manager already holds the web fragment under this tag, so it
        // is reused instead of a second one being made. The url is used only when a new instance
        // is created.
        webFragment = (CommomWebViewFragment)getChildFragmentManager().findFragmentByTag("container_framelayout");
        if(webFragment == null) webFragment = CommomWebViewFragment.newInstance(url);
        // commitAllowingStateLoss lets the replace run even after the host's state was saved.
        getChildFragmentManager().beginTransaction().replace(R.id.container_framelayout, webFragment, "container_framelayout").commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        if(v == closeButton){
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
