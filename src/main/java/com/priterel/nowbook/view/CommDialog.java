/*
 * Shows a message dialog of fixed 250dp width with an optional title, message and up to two
 * buttons. showDialogView is the usual entry point: it copies labels, message and title from a
 * DialogInfo, stores the callback, decides which buttons appear and shows the dialog. The yes
 * button calls onYes before dismissing, while the no button dismisses first and then calls onNo.
 * Either button just dismisses when no listener is set.
 */
package com.priterel.nowbook.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priterel.nowbook.R;
import com.priterel.nowbook.model.navigationbar.DialogInfo;
import com.priterel.nowbook.utils.DensityUtils;

/**
 * 通用提示dialog，可显示确定/取消按钮
 */
public class CommDialog extends Dialog {
    private onClickListener listener;
    TextView mTvUpdateVer, mTvUpdateYes, mTvUpdateNo, mTitle;
    View view, view_line;
    LinearLayout mLlBottom;

    public CommDialog(Context context) {
        super(context, R.style.MyCommonDialog);
        init(context);
    }

    private void init(Context context) {
        //填充对话框的布局
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_comm, null);
        //初始化控件
        setContentView(inflate, new ViewGroup.LayoutParams(DensityUtils.dip2px(context, 250), ViewGroup.LayoutParams.WRAP_CONTENT));

        // findViewById on a Dialog searches the content set just above, so these lookups must come
        // after setContentView.
        mTvUpdateVer = (TextView) findViewById(R.id.tv_update_ver);
        mTitle = findViewById(R.id.tv_update_title);
        mTvUpdateNo = (TextView) findViewById(R.id.tv_update_no);
        mTvUpdateYes = (TextView) findViewById(R.id.tv_update_yes);
        mLlBottom = (LinearLayout) findViewById(R.id.ll_dialog_bottom);
        view = findViewById(R.id.view);
        view_line = findViewById(R.id.view_line);
        mTvUpdateYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onYes(CommDialog.this);
                    dismiss();
                } else {
                    dismiss();
                }
            }
        });
        // Unlike the yes button, this one dismisses before the callback, so onNo runs after the
        // dialog has already been dismissed.
        mTvUpdateNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onNo(CommDialog.this);
                }
            }
        });
    }


    /**
     * 获取到点击事件的返回
     */
    public interface onClickListener {
        void onYes(DialogInterface dialog);

        void onNo(DialogInterface dialog);
    }

    /**
     * Example: yesLabel "OK" with an empty noLabel gives setButtonShow(false, true), which leaves
     * only the yes button visible.
     */
    public void showDialogView(DialogInfo dialogInfo, onClickListener onClickListener) {
        // An empty label keeps the button's old text and hides it.
        boolean showYes = !TextUtils.isEmpty(dialogInfo.yesLabel);
        boolean showNo = !TextUtils.isEmpty(dialogInfo.noLabel);
        if(showYes){
            setYesText(dialogInfo.yesLabel);
        }
        if(showNo){
            setNoText(dialogInfo.noLabel);
        }
        setText(dialogInfo.message);
        setTitle(dialogInfo.title);
        setListener(onClickListener);
        // The arguments are in (no, yes) order, matching setButtonShow's parameters.
        setButtonShow(showNo, showYes);
        show();
    }

    public void setText(String s) {
        if (TextUtils.isEmpty(s)) {
            mTvUpdateVer.setVisibility(View.GONE);
        } else {
            mTvUpdateVer.setVisibility(View.VISIBLE);
            mTvUpdateVer.setText(s);
        }
    }

    public void setTitle(String s){
        if(TextUtils.isEmpty(s)){
            mTitle.setVisibility(View.GONE);
        } else {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(s);
        }
    }

        public void setTextGravity ( int gravity){
            mTvUpdateVer.setGravity(gravity);
        }

        public void setNoText (String txt){
            mTvUpdateNo.setText(txt);
        }

        public void setYesText (String txt){
            mTvUpdateYes.setText(txt);
        }

        /**
         * There are three cases. Both flags show the bar, both buttons, the divider view and
         * view_line. One flag shows only that button and hides the divider view. No flags hide the
         * bar and view_line but leave the buttons' own visibility as it was.
         */
        public void setButtonShow ( boolean isShowNo, boolean isShowYes){
            if (isShowNo && isShowYes) {
                mLlBottom.setVisibility(View.VISIBLE);
                mTvUpdateYes.setVisibility(View.VISIBLE);
                mTvUpdateNo.setVisibility(View.VISIBLE);
                view.setVisibility(View.VISIBLE);
                view_line.setVisibility(View.VISIBLE);
            } else if (isShowNo || isShowYes) {
                mTvUpdateYes.setVisibility(isShowYes ? View.VISIBLE : View.GONE);
                mTvUpdateNo.setVisibility(isShowNo ? View.VISIBLE : View.GONE);
                view.setVisibility(View.GONE);
            } else {
                mLlBottom.setVisibility(View.GONE);
                view_line.setVisibility(View.GONE);
            }
        }

        @Override
        public void show () {
            // Showing a dialog for an Activity that is finishing can fail with a window token
            // error, so the call is dropped in that case. Any other context goes straight to
            // super.show().
            if (getContext() instanceof Activity) {
                if (((Activity) getContext()).isFinishing()) {
                    return;
                }
            }
            super.show();
        }

        public void setListener (onClickListener listener){
            this.listener = listener;
        }

}
