package com.priterel.nowbook.view;

import android.app.Activity;

/**
 * New-version prompt: a CommDialog with the release notes and "update now" / "later" buttons.
 */
public class UpgradeDialog extends CommDialog {

    public UpgradeDialog(Activity activity) {
        super(activity);
    }

    public void showDialogView(String description, onClickListener listener) {
        setTitle("发现新版本");
        setText(description);
        setYesText("立即更新");
        setNoText("以后再说");
        setButtonShow(true, true);
        setListener(listener);
        show();
    }

    public interface onClickListener extends CommDialog.onClickListener {
    }
}
