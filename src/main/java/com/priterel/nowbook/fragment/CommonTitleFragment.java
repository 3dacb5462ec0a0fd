/*
 * Title bar fragment that inflates a fixed layout of back, collect, share, mark, search, sign,
 * scan, message and right-side views plus a search field. It exposes setters for their text,
 * images, colours, visibility and click handling. Click listeners live in fields that wrappers
 * installed in initialView read at click time, so they can be set before or after the view exists.
 * A title set early is kept in title or titleResId and applied once the views are found, after
 * which the host is told through ICommonTitleListener.onCommonTitleCreateViewed. Most view setters
 * do nothing until onCreateView has run, and hideTitleBar and showTitleBar slide the whole bar out
 * of and into view.
 */
package com.priterel.nowbook.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priterel.nowbook.R;
import com.priterel.nowbook.imageconfig.ImageOptions;
import com.priterel.nowbook.imageload.ImageManager;
import com.priterel.nowbook.listener.ICommonTitleListener;
import com.priterel.nowbook.utils.ActivityMaskUtils;
import com.priterel.nowbook.utils.DisplayUtils;
import com.priterel.nowbook.utils.EmptyUtils;

public class CommonTitleFragment extends BaseFragment {
    /**
     * -1 means no image title is requested; only values above 0 are treated as a resource.
     */
    private int titleResId = -1;
    private int backgroundResId = -1;
    // callback
    private ICommonTitleListener titleListener = null;
    private ImageView backButton;
    private ImageView collectButton;
    private ImageView shareButton;
    private ImageView markButton;
    private ImageView searchButton;
    private TextView.OnEditorActionListener editorActionListener;
    private ImageView rightImage;
    private TextView titleText;
    private TextView rightText;
    private ImageView titleImage;
    private ImageView signButton;
    private ImageView scanButton;
    private ViewGroup rightContainer;
    private TextView msgCountText;
    private RelativeLayout msgCountLayout;
    private String title;
    private RelativeLayout titleBar;
    private EditText searchEditText;
    private View rootView;
    /**
     * These are the click handlers for the title buttons: each button's own listener forwards to
     * the matching field at click time, and a null field makes the click do nothing.
     */
    private View.OnClickListener backListener;
    private View.OnClickListener shareListener;
    private View.OnClickListener markListener;
    private View.OnClickListener collectListener;
    private View.OnClickListener searchListener;
    private View.OnClickListener msgListener;
    private View.OnClickListener signListener;
    private View.OnClickListener scanListener;


    public static CommonTitleFragment getInstance() {
        return new CommonTitleFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host context that implements ICommonTitleListener is kept; otherwise
        // titleListener stays null and no creation callback is sent.
        if (context instanceof ICommonTitleListener) {
            titleListener = (ICommonTitleListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_common_title, container, false);
        initialView(rootView);
        return rootView;
    }

    private void initialView(View rootView) {
        titleBar = rootView.findViewById(R.id.title_bar_rl);
        titleText = rootView.findViewById(R.id.text_title);
        collectButton = rootView.findViewById(R.id.collect_iv);
        scanButton = rootView.findViewById(R.id.scan_iv);
        shareButton = rootView.findViewById(R.id.share_iv);
        markButton = rootView.findViewById(R.id.mark_iv);
        searchButton = rootView.findViewById(R.id.search_iv);
        rightImage = rootView.findViewById(R.id.right_iv);
        rightText = rootView.findViewById(R.id.right_text_title);
        titleImage = rootView.findViewById(R.id.image_title);
        backButton = rootView.findViewById(R.id.back);
        signButton = rootView.findViewById(R.id.sign);
        msgCountText = rootView.findViewById(R.id.msg_count);
        msgCountLayout = rootView.findViewById(R.id.msg_count_rly);
        rightContainer = rootView.findViewById(R.id.right_container);
        searchEditText = rootView.findViewById(R.id.search_et);
        // Forwarding keeps the field's own listener fixed while editorActionListener can change.
        // Returning false when none is set leaves the action unconsumed, so the field's default
        // handling applies.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (editorActionListener != null){
                    return editorActionListener.onEditorAction(v,actionId,event);
                }
                return false;
            }
        });
        // the return button
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backListener != null) {
                    backListener.onClick(v);
                }
            }
        });
        // collection button
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (collectListener != null) {
                    collectListener.onClick(v);
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareListener != null) {
                    shareListener.onClick(v);
                }
            }
        });
        markButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markListener != null) {
                    markListener.onClick(v);
                }
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchListener != null) {
                    searchListener.onClick(v);
                }
            }
        });
        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (signListener != null) {
                    signListener.onClick(v);
                }
            }
        });

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scanListener != null) {
                    scanListener.onClick(v);
                }
            }
        });
        msgCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msgListener != null) {
                    msgListener.onClick(v);
                }
            }
        });
        // Applies an image or text title that was requested before the view existed.
        if (titleResId > 0) {
            // The image wins if both were requested. setTitle and setTitleResource each clear the
            // other, though, so normally only the last call's choice is pending.
            setTitleResource(titleResId);
        } else if (!EmptyUtils.isEmpty(title)) {
            setTitle(title);
        }

        if (titleListener != null) {
            // This is sent last, once listeners and title are in place, so the host can configure
            // the bar from inside the callback.
            titleListener.onCommonTitleCreateViewed();
        }
    }

    public void setSearchHint(String hint) {
        if (searchEditText == null) return;
        searchEditText.setHint(hint);
    }

    public String getSearchText() {
        // Before the view exists the text is empty; otherwise surrounding whitespace is trimmed,
        // so "  book " yields "book".
        if (searchEditText == null) return "";
        return searchEditText.getText().toString().trim();
    }

    public void showSearch() {
        if (searchEditText == null) return;
        searchEditText.setVisibility(View.VISIBLE);
    }

    public void hideSearch() {
        if (searchEditText == null) return;
        searchEditText.setVisibility(View.GONE);
    }




    public void setSignVisible(boolean visible) {
        if (signButton != null) {
            signButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setMsgCount(String count) {
        if (msgCountLayout != null && msgCountText != null) {
            // The message area is always shown, and only the count badge depends on the value.
            // null, "" or "0" hide it, while "12" shows 12; any other text, even " 0", is
            // displayed as it is.
            msgCountLayout.setVisibility(View.VISIBLE);
            if(TextUtils.isEmpty(count) || count.equals("0")){
                msgCountText.setVisibility(View.GONE);
            }else {
                msgCountText.setVisibility(View.VISIBLE);
                msgCountText.setText(count);
            }
        }
    }

    public void setRightContainerVisible(boolean visible){
        if(rightContainer != null){
              if(!visible){
                  // INVISIBLE rather than GONE, so the hidden container still keeps its space in
                  // the bar.
                  rightContainer.setVisibility(View.INVISIBLE);
              }else {
                  rightContainer.setVisibility(View.VISIBLE);
              }
        }
    }

    public void setRightImage(String url) {
        // Unlike most setters here, rightImage is not null-checked, so this must be called after
        // onCreateView. A URL that EmptyUtils.isEmpty accepts hides the image; otherwise
        // ImageManager loads the image into it.
        if (EmptyUtils.isEmpty(url)) {
            rightImage.setVisibility(View.GONE);
        } else {
            rightImage.setVisibility(View.VISIBLE);
            ImageManager.getInstance().displayImage(url, rightImage, ImageOptions.getInstance(), R.drawable.img_default);
        }
    }

    public void setRightText(String text){
        // This also needs the view to exist; empty text hides the label.
        if (!EmptyUtils.isEmpty(text)) {
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(text);
        }else {
            rightText.setVisibility(View.GONE);
        }
    }

    public void setRightContainerClickListener(View.OnClickListener listener){
        if(rightContainer != null){
            // The listener is applied straight to the view, unlike the button listeners, so a call
            // made before onCreateView is not kept.
            rightContainer.setOnClickListener(listener);
        }
    }

    public void setTitle(String title) {
        // The title is stored and titleResId reset before the view check, so a title set before
        // onCreateView is shown as text by initialView.
        this.title = title;
        titleResId = -1;
        if (titleText != null && titleImage != null) {
            titleText.setText(this.title);
            // The image becomes INVISIBLE rather than GONE, so its space stays reserved while the
            // text is shown.
            titleImage.setVisibility(View.INVISIBLE);
            titleText.setVisibility(View.VISIBLE);
        }
    }

    public void setTitleColor(String color){
        setTextColor(titleText, color);
    }

    public void setTitleTextColor(int color){
        // Takes a packed ARGB int, such as 0xFF000000 for opaque black, not a resource id; for a
        // resource use setTitleColorRes.
        if(titleText == null)return;
        titleText.setTextColor(color);
    }

    public void setRightTextColor(String color){
        setTextColor(rightText, color);
    }

    /** A colour Color.parseColor rejects (such as "#fff" or "") leaves the text colour as it was. */
    private static void setTextColor(TextView text, String color) {
        if (text == null) return;
        try {
            text.setTextColor(Color.parseColor(color));
        } catch (Exception e) {
            // the page's colour is ignored
        }
    }

    public void setTitleColorRes(int resId) {
        if (titleText != null) {
            // resId must name a colour resource; ContextCompat.getColor throws
            // Resources.NotFoundException otherwise.
            titleText.setTextColor(ContextCompat.getColor(titleText.getContext(), resId));
        }
    }

    public void showTitleAnimated(Activity activity, View view) {
        showTitleBar(activity, view);
    }

    public void hideTitleAnimated(Activity activity, View view) {
        hideTitleBar(activity, view);
    }

    public void hideTitleBar(Activity activity, View view) {
        // rootView is used without a check, so this requires the view to exist. The bar turns
        // white and gets a black back icon before it starts to slide.
        rootView.setBackgroundColor(Color.parseColor("#ffffff"));
        setBackImage(R.mipmap.ico_back_black);

        // Slides the bar from its place up by 48dp, which DisplayUtils converts to pixels.
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(rootView,
                "translationY", 0, -DisplayUtils.getInstance().dpToPx(48));

        // The alpha runs from 1 to 1, so opacity stays full and only the slide is seen.
        ObjectAnimator alphaObjectAnimator = ObjectAnimator.ofFloat(rootView, "alpha", 1, 1);
        AnimatorSet animSet = new AnimatorSet();
        // Both animators share the set's 500ms duration and decelerating interpolator, so the
        // motion slows as it ends.
        animSet.setDuration(500);
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.playTogether(translationAnimator, alphaObjectAnimator);

        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only after the slide ends is the bar made invisible and, when a view was given,
                // its mask alpha set to 0 through ActivityMaskUtils.
                rootView.setVisibility(View.INVISIBLE);
                if (view != null) {
                    ActivityMaskUtils.setMaskAlpha(activity, 0, view);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animSet.start();

    }

    public void showTitleBar(Activity activity, View view) {

        // The bar is made visible before the animation, since an invisible bar would slide in
        // unseen. The mask is set to 255 at once rather than at the end, the reverse of
        // hideTitleBar.
        rootView.setVisibility(View.VISIBLE);
        setBackImage(R.mipmap.ico_back_black);
        rootView.setBackgroundColor(Color.parseColor("#ffffff"));
        if (view != null) {
            ActivityMaskUtils.setMaskAlpha(activity, 255, view);
        }

        // The bar starts 48dp above its place and settles at translation 0, undoing hideTitleBar's
        // offset.
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(rootView,
                "translationY", -DisplayUtils.getInstance().dpToPx(48), 0);

        ObjectAnimator alphaObjectAnimator = ObjectAnimator.ofFloat(rootView, "alpha", 1, 1);
        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(500);
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.playTogether(translationAnimator, alphaObjectAnimator);

        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                rootView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animSet.start();


    }


    public void setTitleBarColor(String color) {
        if (EmptyUtils.isEmpty(color)) return;
        if (this.titleBar == null) return;
        // Unlike setTitleColor, this throws IllegalArgumentException for a colour Color.parseColor
        // rejects; empty colours are ignored before parsing.
        titleBar.setBackgroundColor(Color.parseColor(color));
    }

    public void setTitleResource(int resId) {
        // Clearing title means initialView shows the image rather than an older text if the view
        // is created later.
        title = "";
        this.titleResId = resId;
        if (titleText != null && titleImage != null) {
            titleImage.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.INVISIBLE);
            // A resId of 0 or less hides both the image and the text, leaving the title area
            // blank.
            if (titleResId > 0) {
                titleImage.setImageResource(titleResId);
            } else {
                titleImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setBackVisible(boolean visible) {
        if (backButton != null) {
            // GONE lets neighbouring views take the button's space. The visibility setters below
            // behave the same way, and all of them do nothing before the view exists.
            backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setBackImage(int resId) {
        if (backButton != null) {
            backButton.setImageResource(resId);
        }
    }

    public ICommonTitleListener getListener() {
        return titleListener;
    }

    public void setBackClickListener(View.OnClickListener listener) {
        this.backListener = listener;
    }

    public void setShareClickListener(View.OnClickListener listener) {
        this.shareListener = listener;
    }

    public void setCollectClickListener(View.OnClickListener listener) {
        this.collectListener = listener;
    }

    public void setMarkClickListener(View.OnClickListener listener) {
        this.markListener = listener;
    }

    public void setMsgClickListener(View.OnClickListener listener){
        this.msgListener = listener;
    }

    public void setScanClickListener(View.OnClickListener listener){
        this.scanListener = listener;
    }

    public void setSignClickListener(View.OnClickListener listener){
        this.signListener = listener;
    }

    public void setSearchClickListener(View.OnClickListener listener) {
        this.searchListener = listener;
    }

    public void setCollectImage(int resId) {
        if (collectButton != null) {
            collectButton.setImageResource(resId);
        }
    }

    public void setShareImage(int resId) {
        if (shareButton != null) {
            shareButton.setImageResource(resId);
        }
    }

    public void setMarkImage(int resId) {
        if (markButton != null) {
            markButton.setImageResource(resId);
        }
    }

    public void setSearchImage(int resId) {
        if (searchButton != null) {
            searchButton.setImageResource(resId);
        }
    }

    public void setShareVisible(boolean visible) {
        if (shareButton != null) {
            shareButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setMarkVisible(boolean visible) {
        if (markButton != null) {
            markButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setSearchVisible(boolean visible) {
        if (searchButton != null) {
            searchButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setCollectVisible(boolean visible) {
        if (collectButton != null) {
            collectButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setScanVisible(boolean visible) {
        if (scanButton != null) {
            scanButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isShareVisible() {
        if (shareButton != null) {
            // Before the view exists this reports false, the same as a hidden button.
            return shareButton.getVisibility() == View.VISIBLE;
        }
        return false;
    }

    public boolean isCollectVisible() {
        if (collectButton != null) {
            return collectButton.getVisibility() == View.VISIBLE;
        }
        return false;
    }

    public void setEditorActionListener(TextView.OnEditorActionListener listener){
        this.editorActionListener = listener;
    }

    public EditText getSearchEditText(){
        // This is null until onCreateView has run.
        return searchEditText;
    }
}
