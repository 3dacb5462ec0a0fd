/*
 * Shows a full-screen dialog that cannot be cancelled and whose layout hosts a web page fragment.
 * onCreate reads the page URL from the "EXTRA_BEAN" argument, and onCreateDialog sets up the
 * window: transparent background, light dim behind and keyboard panning. onCreateView inflates the
 * layout and, through the child fragment manager, places a CommomWebViewFragment for that URL into
 * the container_framelayout slot.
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

/**
 * Web empty fragment that you can load H5 by fragment in a dialog
 */
public class BrowserDialogFragment extends DialogFragment implements View.OnClickListener {
   private String url;
   private CommomWebViewFragment webFragment;
    private ImageView closeView;
   private View rootView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here in onCreate, before onCreateDialog builds the dialog, for it
        // to take effect.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
            if (getArguments() != null) {
                // Without arguments, url stays null and is passed on unchanged to the web
                // fragment.
                url = getArguments().getString("EXTRA_BEAN");
            }
        }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        // The dim flag is cleared here and added back at the end, after dimAmount is set to 0.2,
        // so the content behind ends up lightly dimmed.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // Neither an outside touch nor the back key dismisses the dialog; it closes only through
        // an explicit dismiss call such as the one in onClick.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.2f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // When the soft keyboard opens over an input in the page, the window pans instead of being
        // resized.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return dialog;
    }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
                rootView = inflater.inflate(R.layout.webview_dialog_fragment, container, false);
            rootView.setOnClickListener(this);
            loadWebFragment(url);
            return rootView;
        }

    private void loadWebFragment(String url) {
        String tag = "container_framelayout";
        // A child fragment already registered under the tag is reused, as happens when the
        // fragment manager restores it after recreation, so no second web fragment is created.
        webFragment = (CommomWebViewFragment) getChildFragmentManager().findFragmentByTag(tag);
        if (null == webFragment) {
            webFragment = CommomWebViewFragment.newInstance(url);
        }
        // commitAllowingStateLoss lets the transaction go through even after the host state has
        // been saved, where commit would throw; the replace may then be lost on restore.
        getChildFragmentManager().beginTransaction().replace(R.id.container_framelayout, webFragment, tag).commitAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        if(v == closeView){
            // The state-loss variant is used so that dismissing does not throw when the host state
            // has already been saved.
            dismissAllowingStateLoss();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
