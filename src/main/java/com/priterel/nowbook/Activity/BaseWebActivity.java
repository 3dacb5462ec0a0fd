/*
 * Hosts a web page in a WebView and bridges it to native Android UI: a configurable title bar, an
 * optional bottom toolbar, pull-to-refresh and a floating music play bar. The page drives the
 * native side through the uiDelegate callbacks, which JavaScriptInterface receives and forwards.
 * The native side reports back through jsInterface: refresh, search, icon clicks, media
 * broadcasts, home-key presses and lifecycle events. onCreate wires the views, receivers and title
 * fragment before subclasses get their onSetupComplete hook. onDestroy unregisters the same three
 * receivers and tears down the WebView. Scroll position feeds two shared pieces of state, the
 * title-bar fade (titleAlpha) and the play-bar show/hide logic (playBarShouldShow,
 * playBarPosition).
 */
package com.priterel.nowbook.Activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priterel.nowbook.MyMusicService;
import com.priterel.nowbook.R;
import com.priterel.nowbook.fragment.CommonBottomFragment;
import com.priterel.nowbook.fragment.CommonTitleFragment;
import com.priterel.nowbook.htmlupdate.DataManager;
import com.priterel.nowbook.imageconfig.BasicConfig;
import com.priterel.nowbook.js.JavaScriptInterface;
import com.priterel.nowbook.js.UIDelegate;
import com.priterel.nowbook.js.WebViewSettingHelp;
import com.priterel.nowbook.listener.ICommonTitleListener;
import com.priterel.nowbook.model.SongInfo;
import com.priterel.nowbook.model.navigationbar.BottomBarInfo;
import com.priterel.nowbook.model.navigationbar.RightItemInfo;
import com.priterel.nowbook.model.navigationbar.RightMenuInfo;
import com.priterel.nowbook.utils.AppPreferences;
import com.priterel.nowbook.utils.ActivityMaskUtils;
import com.priterel.nowbook.utils.ClientUtils;
import com.priterel.nowbook.utils.DensityUtils;
import com.priterel.nowbook.utils.DisplayUtils;
import com.priterel.nowbook.utils.IntentUtil;
import com.priterel.nowbook.utils.JsonUtil;
import com.priterel.nowbook.utils.KeyboardUtils;
import com.priterel.nowbook.utils.LogUtils;
import com.priterel.nowbook.utils.StatusBarUtils;
import com.priterel.nowbook.utils.ToastUtils;
import com.priterel.nowbook.view.AndroidBug5497Workaround;
import com.priterel.nowbook.view.MenuPopWindow;
import com.priterel.nowbook.view.MyWebView;
import com.priterel.nowbook.view.PeiClassicFrameLayout;
import com.priterel.nowbook.view.PlayBarView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

/**
 * Abstract base for web screens. Subclasses must implement handleBackClick. They may override
 * onSetupComplete, createMenuPopWindow and onCommonTitle callbacks. onCreate does not create
 * jsInterface or install the scroll callback; that happens only when initJavaScriptInterface and
 * setupScrollListener are called. Until jsInterface exists, callbacks guarded by a null check
 * simply do nothing.
 */
public abstract class BaseWebActivity extends BaseActivity implements ICommonTitleListener{
    /**
     * Activity reference handed to ActivityMaskUtils, the title show/hide animations and
     * IntentUtil.startMainActivityAt.
     */
    public Activity activity;
    protected Context context;
    /**
     * Page address; in this class it is only written to the log in setupScrollListener.
     */
    protected String url;
    /**
     * Written from the page through delegateRefreshEnable. While false, the touch listener ignores
     * events and checkCanDoRefresh refuses every pull.
     */
    protected boolean refreshEnabled;
    /**
     * Set by the WebView touch listener on each move event. It is true only while the finger has
     * travelled more than 50 px from the down point and more vertically than horizontally, so
     * sideways swipes never start a refresh.
     */
    private boolean verticalScrolling = false;

    protected RelativeLayout rootLayout;
    protected RelativeLayout titleLayout;
    private View topView;
    protected MyWebView webView;
    protected CommonTitleFragment titleFragment;
    protected CommonBottomFragment bottomFragment;
    protected WebViewSettingHelp settingHelp;
    protected PeiClassicFrameLayout refreshLayout;
    protected PlayBarView playBarView;
    protected ProgressBar progressBar;
    /**
     * Read from the EXTRA_PARAM1 intent extra, defaulting to 0. Value 1 selects the transparent
     * title that fades in on scroll, value 2 the orange search bar, and any other value the plain
     * white title with a black back icon.
     */
    protected int pageType;
    /**
     * Last state passed to showCollectIcon. The scroll fade reads it so that state 1 keeps the
     * orange collected icon while other states swap between the white and black outline icons.
     */
    private int collectState;
    /**
     * Current title-bar opacity, 0 to 255, kept in step with the mask alpha by the scroll
     * callback. onResume reapplies it, and the collect and share icons use it to choose black
     * (when above 0) or white.
     */
    private int titleAlpha;
    /**
     * Time of the last hide animation. hidePlayBarView skips a new hide within 1500 ms of it.
     */
    private long lastHideTime;
    /**
     * Time of the last show animation, used the same way as lastHideTime to debounce repeated
     * shows.
     */
    private long lastShowTime;
    /**
     * Whether the page currently wants the play bar. Scroll and broadcast handlers only show the
     * bar while this is true; the broadcast handler hides it when false.
     */
    private boolean playBarShouldShow = false;
    /**
     * Bottom-margin selector passed to showPlayBarView: 0 gives a 10 dp margin and any other value
     * gives 60 dp.
     */
    private int playBarPosition;

    protected JavaScriptInterface jsInterface = null;

    /**
     * Bound to the main looper, so runnables posted here from JS-bridge callbacks touch views on
     * the UI thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set only at the very end of onCreate, after all three receivers are registered, so onDestroy
     * unregisters them only when onCreate completed.
     */
    private boolean receiversRegistered;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageType = getIntent().getIntExtra("EXTRA_PARAM1", 0);
        setContentView(R.layout.layout_js_web_act);
        if (pageType == 1) {
            // Resize workaround for the keyboard, applied only to the full-bleed pageType 1
            // layout.
            AndroidBug5497Workaround.assistActivity(this);
        }

        webView = findViewById(R.id.web_content);
        rootLayout = findViewById(R.id.rl_root);
        titleLayout = findViewById(R.id.web_title);
        topView = findViewById(R.id.top_view);
        if (pageType == 1) {
            // Starts pageType 1 with a fully transparent mask over the title area; the scroll
            // callback later raises it toward 255.
            ActivityMaskUtils.setMaskAlpha(this, 0, titleLayout);
        }
        progressBar = findViewById(R.id.browser_progress);


        context = this;
        // systemDialogReceiver is created by its field initializer before onCreate runs, so the
        // following check finds it set and the receiver is registered for
        // ACTION_CLOSE_SYSTEM_DIALOGS.
        registerMediaReceiver();
        if (systemDialogReceiver != null){
            registerReceiver(systemDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
        refreshLayout = findViewById(R.id.ptr_frame_layout);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts only when all three hold: the content is scrolled to its top, the
                // page has enabled refresh, and the current gesture is mainly vertical.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header) && refreshEnabled && verticalScrolling;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The refresh itself is done by the page. It ends the spinner by calling
                // uiDelegate.refreshComplete.
                jsInterface.refreshCallBack();
            }
        });

        // 只有竖向滑动超过阈值时才允许下拉刷新
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false, here and at the end, never consumes the event, so the WebView
                // still scrolls and clicks normally; the listener only observes.
                if (!refreshEnabled) {
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownY = event.getRawY();
                        touchDownX = event.getRawX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float disY = Math.abs(event.getRawY() - touchDownY);
                        float disX = Math.abs(event.getRawX() - touchDownX);
                        // Example: a move 80 px down and 30 px right gives disY 80 > disX 30 and
                        // 80 > 50, so a pull is allowed. A move of 40 px down and 10 px right
                        // stays below the 50 px threshold and clears the flag.
                        if (disY > disX && disY > 50){
                            verticalScrolling = true;
                        }else {
                            verticalScrolling = false;
                        }
                        break;
                }
                return false;
            }
        });

        LogUtils.logDebug("BaseWebActivity", "WebActivity onCreate");
        // After a configuration change the fragment manager has already restored the fragment
        // under the "web_title" tag; reusing it avoids stacking a second title fragment.
        titleFragment = (CommonTitleFragment) getSupportFragmentManager().findFragmentByTag("web_title");
        if (titleFragment == null) {
            titleFragment = CommonTitleFragment.getInstance();
        }
        titleFragment.setBackClickListener(backClickListener);
        titleFragment.setEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action is handled. An empty query shows a centered
                // toast and consumes the action without calling the page; any other action returns
                // false to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(titleFragment.getSearchText())) {
                        ToastUtils.showCenteredMessage("请输入搜索的内容");
                        return true;
                    }

                    KeyboardUtils.hideKeyboard(BaseWebActivity.this, titleFragment.getSearchEditText());
                    //需要执行搜索的逻辑
                    if (jsInterface != null) {
                        jsInterface.searchTextCallBack(titleFragment.getSearchText());
                    }
                    return true;
                }
                return false;
            }
        });
        // The fragment is added only on a fresh start; on restore the manager re-attaches it, and
        // replacing again would create a duplicate transaction.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.web_title, titleFragment, "web_title").commitAllowingStateLoss();
        }

        // Posted with a 50 ms delay instead of run inline, so the styling runs after onCreate
        // returns and after the fragment transaction queued above has had its turn on the main
        // thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pageType == 1) {
                    topView.setVisibility(View.GONE);
                    titleFragment.setBackImage(R.mipmap.icon_back_white);
                    // "#00ffffff" and "#00000000" carry alpha 00, so the bar and title start
                    // invisible and only the white back icon shows over the content.
                    titleFragment.setTitleBarColor("#00ffffff");
                    titleFragment.setTitleColor("#00000000");
                }else if (pageType == 2){
                    // pageType 2 paints the status bar and the title bar the same orange, clears
                    // the title text and opens the search field with its icon. Tapping the icon
                    // then sends the current search text to the page.
                    StatusBarUtils.setStatusBar(BaseWebActivity.this,true, Color.parseColor("#EF7F3A"));
                    titleFragment.setBackImage(R.mipmap.icon_back_white);
                    titleFragment.setTitleBarColor("#EF7F3A");
                    titleFragment.setTitle("");
                    titleFragment.showSearch();
                    titleFragment.setSearchImage(R.mipmap.icon_search);
                    titleFragment.setSearchVisible(true);

                    titleFragment.setSearchClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (jsInterface != null) {
                                jsInterface.searchTextCallBack(titleFragment.getSearchText());
                            }
                        }
                    });
                }else {
                    // Default style: black back icon, visible top spacer view and black title text
                    // over the normal bar.
                    titleFragment.setBackImage(R.mipmap.ico_back_black);
                    topView.setVisibility(View.VISIBLE);
                    titleFragment.setTitleColor("#000000");
                }
                titleFragment.setBackVisible(true);
            }
        }, 50);

        // Subclass hook, called once the title, refresh layout and receivers are set up and before
        // the play bar is initialized.
        onSetupComplete();
        initPlayBarView();
        // Marks that onDestroy must unregister mediaReceiver, systemDialogReceiver and
        // playBarReceiver.
        receiversRegistered = true;
    }

    /**
     * Starts the play bar hidden, fills it from the music service or the last recorded song, and
     * then listens for play-state broadcasts that may show it.
     */
    public void initPlayBarView(){
        playBarView = findViewById(R.id.play_bar_view);
        playBarView.setVisibility(View.GONE);
        restorePlayBarState();

        // 注册全局的播放广播
        registerPlayBarReceiver();
    }

    /**
     * Shows live data when a music service exists and either its player is playing, it reports
     * completion, or DataManager says the now-playing screen is open. Otherwise it falls back to
     * DataManager's recorded song, if there is one. Neither path changes visibility; the bar stays
     * GONE until showPlayBarView runs.
     */
    private void restorePlayBarState() {
        MyMusicService musicService = BasicConfig.getInstance().getMusicService();
        if ((musicService != null && musicService.getMediaPlayer() != null && musicService.getMediaPlayer().isPlaying())
                ||(musicService != null && musicService.getCompleted()) || (musicService != null && DataManager.getInstance().isNowPlayingOpened())) {
            playBarView.setBarView(true, musicService.getCurrentSong());
        } else {
            SongInfo songInfo = DataManager.getInstance().getRecordInfo();
            if (songInfo != null) {
                playBarView.setBarView(songInfo);
            }
        }
    }

    /**
     * Waits 100 ms and then runs the exit animation, unless another hide ran less than 1500 ms
     * ago. Example: hides requested at 0 ms and 800 ms animate only once.
     */
    private void hidePlayBarView(){
        LogUtils.logInfo("BaseWebActivity", "hidePlayBarView : " );
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis - lastHideTime > 1500) {
                    lastHideTime =  System.currentTimeMillis();
                    playBarView.animExit(playBarView);
                }
            }
        }, 100);
    }

    /**
     * Does nothing while DataManager reports muted. Otherwise, after 100 ms and outside the 1500
     * ms debounce window, it sets the bottom margin (10 dp for position 0, 60 dp otherwise), makes
     * the bar visible and plays the enter animation.
     */
    private void showPlayBarView(final int position){
        LogUtils.logInfo("BaseWebActivity", "showPlayBarView : " + position);
        if(DataManager.getInstance().isMuted()){
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis - lastShowTime > 1500) {
                    lastShowTime =  System.currentTimeMillis();
                    // The cast assumes the bar sits in a RelativeLayout. A null layoutParams only
                    // skips the margin change; the bar is still shown.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)playBarView.getLayoutParams();
                    if (layoutParams != null) {
                        if (position == 0) {
                            layoutParams.bottomMargin = DisplayUtils.getInstance().dpToPx(10);
                        } else {
                            layoutParams.bottomMargin = DisplayUtils.getInstance().dpToPx(60);
                        }
                        playBarView.requestLayout();
                    }
                    playBarView.setVisibility(View.VISIBLE);
                    playBarView.animEnter(playBarView);
                }
            }
        }, 100);
    }

    /**
     * Must be called after webView is set, because the callback is installed on it without a null
     * check. It connects scroll deltas to the play bar and total scroll offset to the pageType 1
     * title fade.
     */
    public void setupScrollListener() {
        // Fade distance is a third of the screen's long side. Example: a 1920 px long side gives
        // maxScrollY 640, so the title becomes fully opaque after 640 px of scroll.
        int maxScrollY = DisplayUtils.getInstance().getLongSide() / 3;

        if(webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // On API 21 and above, compatibility mode lets an HTTPS page load some HTTP
            // subresources.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setOnScrollChangedCallback(new MyWebView.OnScrollChangedCallback() {
            @Override
            public void onScroll(int dx, int dy) {
               // dy is the change since the last scroll event: negative when scrolling back up,
               // positive when scrolling down.
               handlePlayBarOnScroll(dy);
            }

            @Override
            public void onTotalScroll(int l, int t) {
                // 根据滚动距离调整标题栏透明度
                if (pageType == 1) {
                    topView.setVisibility(View.GONE);

                    // At the very top everything is reset to transparent: white back and share
                    // icons, the mask at 0, and the collect icon white unless the item is
                    // collected (orange).
                    if (t == 0) {
                        titleFragment.setBackImage(R.mipmap.icon_back_white);
                        titleFragment.setTitleTextColor(ClientUtils.adjustColorAlpha(Color.parseColor("#000000"), 0.0f));
                        titleLayout.setBackgroundColor(ClientUtils.adjustColorAlpha(Color.parseColor("#ffffff"), 0.0f));
                        ActivityMaskUtils.setMaskAlpha(activity, 0, titleLayout);
                        titleAlpha = 0;

                        if(titleFragment.isShareVisible()){
                            titleFragment.setShareImage(R.mipmap.icon_share_white);
                        }
                        if(titleFragment.isCollectVisible()){
                            if(collectState == 1){
                                titleFragment.setCollectImage(R.mipmap.icon_has_collect_orange);
                            }else{
                                titleFragment.setCollectImage(R.mipmap.icon_collect_white);
                            }
                        }

                    }

                    // Between the top and maxScrollY, the title text, bar background and mask
                    // scale linearly with t. Example: t 320 of 640 gives a ratio of 0.5, so 50
                    // percent opacity and a mask of (int)(255 × 0.5) = 127. Icons switch to black
                    // because the bar is now light.
                    if (t <= maxScrollY && t != 0) {
                        titleFragment.setBackImage(R.mipmap.ico_back_black);
                        titleFragment.setTitleTextColor(ClientUtils.adjustColorAlpha(Color.parseColor("#000000"), (float)Math.abs(t) / (float)maxScrollY));
                        titleLayout.setBackgroundColor(ClientUtils.adjustColorAlpha(Color.parseColor("#ffffff"), (float)Math.abs(t) / (float)maxScrollY));
                        ActivityMaskUtils.setMaskAlpha(activity, (int)(255 * ((float) Math.abs(t) / (float) maxScrollY)), titleLayout);
                        titleAlpha = (int)(255 * ((float) Math.abs(t) / (float) maxScrollY));

                        if(titleFragment.isShareVisible()){
                            titleFragment.setShareImage(R.mipmap.icon_share_black);
                        }

                        if(titleFragment.isCollectVisible()){
                            if(collectState == 1){
                                titleFragment.setCollectImage(R.mipmap.icon_has_collect_orange);
                            }else{
                                titleFragment.setCollectImage(R.mipmap.icon_collect_black);
                            }
                        }

                    }

                    // Past the fade distance the bar is held at opaque white and the mask at 255.
                    // Icons keep whatever the middle band last set.
                    if(t > maxScrollY){
                        titleLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                        ActivityMaskUtils.setMaskAlpha(activity, 255, titleLayout);
                        titleAlpha = 255;
                    }
                }
            }
        });

        LogUtils.logInfo("BaseWebActivity", "WebActivity onCreateView url = " + url);
    }

    /**
     * Creates the bridge once and exposes it to page script under the name "native". A second
     * call, or a call before the WebView exists, does nothing.
     */
    protected void initJavaScriptInterface() {
        if (jsInterface == null && webView != null) {
            jsInterface = new JavaScriptInterface(this, webView, uiDelegate);
            LogUtils.logInfo("BaseWebActivity", "initJavaScriptInterface" + this);
            webView.addJavascriptInterface(jsInterface, "native");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds the dropdown for a "menu" right item at full screen width and height; subclasses can
     * override it to supply another window.
     */
    protected MenuPopWindow createMenuPopWindow(ArrayList<RightMenuInfo> info) {
        return new MenuPopWindow(this, DensityUtils.getScreenWidth(this), DensityUtils.getScreenHeight(this), info);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called from the title bar's back button through backClickListener. The returned boolean is
     * ignored there.
     */
    protected abstract boolean handleBackClick();

    @Override
    public void onCommonTitleCreateViewed() {

    }

    @Override
    public void onCommonTitleRightClicked(View caller) {
        if (titleFragment != null){

        }
    }

    /**
     * Empty hook run from onCreate after the core setup.
     */
    public void onSetupComplete () {

    }

    /**
     * Acts only while the page wants the bar and the user preference allows it. Scrolling up by
     * more than 5 px shows a hidden bar; scrolling down by more than 5 px hides a visible one.
     * Moves of 5 px or less change nothing.
     */
    private void handlePlayBarOnScroll(int dy){
        if (playBarShouldShow && AppPreferences.getInstance().isShowPlaybar()) {
            if (dy < -5) {
                if(playBarView.getVisibility() == View.GONE){
                    showPlayBarView(playBarPosition);
                }
            } else if(dy > 5){
                if(playBarView.getVisibility() == View.VISIBLE){
                    hidePlayBarView();
                }
            }
        }
    }

    /**
     * Callbacks the page triggers through JavaScriptInterface. Most of them post their view work
     * to the main thread with handler or webView.post, and the webView-posted ones are skipped
     * once webView is null. showToolbar, hideToolbar, changeTab, setPlayBarVisible and
     * getSearchText run directly on the calling thread.
     */
    public UIDelegate uiDelegate = new UIDelegate() {

        @Override
        public void delegateRefreshEnable(final boolean enable) {
            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.logDebug("BaseWebActivity", "delegateRefreshEnable = " + enable);
                        refreshEnabled = enable;
                    }
                });
            }

        }

        @Override
        public void startRefresh() {

            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.autoRefresh(true);
                    }
                });
            }

        }

        @Override
        public void refreshComplete() {

            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.refreshComplete();
                    }
                });
            }

        }

        @Override
        public void showRightItem(final String info) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(info)) {
                        return;
                    }
                    final RightItemInfo rightItemInfo = JsonUtil.fromJson(info, RightItemInfo.class);
                    if (rightItemInfo.type.equals("hide")) {
                        titleFragment.setRightContainerVisible(false);
                    } else if (rightItemInfo.type.equals("icon")) {
                        titleFragment.setRightContainerVisible(true);
                        titleFragment.setRightImage(rightItemInfo.icon);
                        titleFragment.setRightContainerClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (jsInterface != null) {
                                    jsInterface.rightItemClick(rightItemInfo.id);
                                }
                            }
                        });
                    } else if (rightItemInfo.type.equals("menu")) {
                        titleFragment.setRightContainerVisible(true);
                        titleFragment.setRightText("");
                        titleFragment.setRightImage(rightItemInfo.icon);
                        // With no popup entries the menu icon is still shown, but no click
                        // listener is set for it.
                        if (rightItemInfo.popup == null || rightItemInfo.popup.size() == 0) {
                            return;
                        }

                        // One popup is built per showRightItem call and reused for every tap on
                        // the icon; the row listener is reattached each time it is shown.
                        final MenuPopWindow menuPopWindow = createMenuPopWindow(rightItemInfo.popup);
                        titleFragment.setRightContainerClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (jsInterface != null) {
                                    jsInterface.rightItemClick(rightItemInfo.id);
                                }
                                menuPopWindow.show(titleLayout);
                                menuPopWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                                        if (jsInterface != null) {
                                            jsInterface.rightMenuItemClick(rightItemInfo.popup.get(position).id);
                                        }
                                        menuPopWindow.dismiss();
                                    }
                                });
                            }
                        });
                    }
                }
            });
        }

        @Override
        public void hideRightItem() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    titleFragment.setRightContainerVisible(false);
                }
            });
        }

        @Override
        public void navigationTitle(final String title) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    titleFragment.setTitle(title);
                    settingHelp.setHasSetTitle(true);
                }
            });
        }

        @Override
        public void navigationColor(final String color) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        titleFragment.setTitleBarColor(color);
                        StatusBarUtils.setStatusBar(BaseWebActivity.this, true, Color.parseColor(color));
                    } catch (Exception e) {
                        // A colour Color.parseColor rejects leaves the bar as it was.
                        LogUtils.logInfo("BaseWebActivity", "navigationColor : " + e);
                    }
                }
            });
        }

        @Override
        public void navigationTitleColor(final String color) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    titleFragment.setTitleColor(color);
                }
            });
        }

        @Override
        public void setLeftItemVisible(final boolean visible) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    titleFragment.setBackVisible(visible);
                }
            });
        }

        @Override
        public void showToolbar(final String info) {
            try {
                BottomBarInfo bottomBarInfo = JsonUtil.fromJson(info, BottomBarInfo.class);
                bottomFragment = CommonBottomFragment.newInstance(bottomBarInfo);
                bottomFragment.setItemClickListener(new CommonBottomFragment.OnBottomItemClickListener() {
                    @Override
                    public void onBottomItemClick(BottomBarInfo.BottomItemInfo item) {
                        if (jsInterface != null) {
                            jsInterface.barItemClick(item.id);
                        }
                    }
                });
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.bottom_container, bottomFragment, "bottom_container").commitAllowingStateLoss();
            } catch (Exception e) {
                LogUtils.logInfo("BaseWebActivity", "showBottombar : " + e);
            }
        }

        @Override
        public void hideToolbar() {
            if (bottomFragment != null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.bottom_container, new Fragment(), "bottom_container").commitAllowingStateLoss();
            }
        }

        @Override
        public void reportDialogCancel() {

            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (jsInterface != null) {
                            jsInterface.reportDialogCancel();
                        }
                    }
                });
            }

        }

        @Override
        public void reportDialogSure() {

            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (jsInterface != null) {
                            jsInterface.reportDialogSure();
                        }
                    }
                });
            }

        }

        @Override
        public void changeTab(final int position) {
            IntentUtil.startMainActivityAt(activity, position);
        }

        @Override
        public void showNavigation() {

            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        navigationVisible = true;
                        titleFragment.showTitleAnimated(activity, titleLayout);
                    }
                });
            }

        }

        @Override
        public void hideNavigation() {

            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        navigationVisible = false;
                        titleFragment.hideTitleAnimated(activity, titleLayout);
                    }
                });
            }

        }

        @Override
        public void hideTitleBar() {

            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        topView.setVisibility(View.GONE);
                        titleLayout.setVisibility(View.GONE);
                    }
                });
            }

        }

        @Override
        public void showTitleBar() {

            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        topView.setVisibility(View.GONE);
                        titleLayout.setVisibility(View.VISIBLE);
                    }
                });
            }

        }


        @Override
        public void showCollectIcon(final int collectState){
            if (webView != null) {
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                    titleFragment.setRightContainerVisible(true);
                    titleFragment.setCollectVisible(collectState != 2);
                    titleFragment.setCollectClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View caller) {
                            if(jsInterface!=null){
                                jsInterface.clickCollectCallback();
                            }
                        }
                    });

                    BaseWebActivity.this.collectState = collectState;

                    if(pageType ==1){
                        if(collectState==1){
                            titleFragment.setCollectImage(R.mipmap.icon_has_collect_orange);
                        }else{

                            if(titleAlpha > 0){
                                titleFragment.setCollectImage(R.mipmap.icon_collect_black);
                            }else{
                                titleFragment.setCollectImage(R.mipmap.icon_collect_white);
                            }
                        }
                    }else{
                        if(collectState==1){
                            titleFragment.setCollectImage(R.mipmap.icon_has_collect_orange);
                        }else{
                            titleFragment.setCollectImage(R.mipmap.icon_collect_black);
                        }
                    }
                    }
                }, 50);
            }
        }

        @Override
        public void showShareIcon(){
            if (webView != null) {
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        titleFragment.setRightContainerVisible(true);
                        titleFragment.setShareVisible(true);
                        titleFragment.setShareClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View caller) {
                                LogUtils.logInfo("BaseWebActivity","setShareListener onclick -->");
                                if(jsInterface!=null){
                                    jsInterface.clickShareCallback();
                                }
                            }
                        });

                        if(pageType ==1){
                            if(titleAlpha > 0){
                                titleFragment.setShareImage(R.mipmap.icon_share_black);
                            }else{
                                titleFragment.setShareImage(R.mipmap.icon_share_white);
                            }
                        }else{
                            titleFragment.setShareImage(R.mipmap.icon_share_black);
                        }
                    }
                }, 50);
            }
        }

        @Override
        public void showBookmarksIcon(final boolean marked){
            if (webView != null) {
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        titleFragment.setRightContainerVisible(true);
                        titleFragment.setMarkVisible(true);
                        if(!marked){
                            titleFragment.setMarkImage(R.mipmap.mark_icon);
                        }else{
                            titleFragment.setMarkImage(R.mipmap.marked_icon);
                        }
                        titleFragment.setMarkClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View caller) {
                                LogUtils.logInfo("BaseWebActivity","setMarkListener onclick -->");
                                if(jsInterface!=null){
                                    jsInterface.clickMarkCallback();
                                }
                            }
                        });
                    }
                }, 50);
            }

        }

        @Override
        public void setPlayBarVisible(boolean visible, int position) {
            if (visible) {
                playBarShouldShow = true;
                playBarPosition = position;

                if (AppPreferences.getInstance().isShowPlaybar()) {
                    showPlayBarView(position);
                }
            } else {
                playBarShouldShow = false;
                hidePlayBarView();
            }
        }

        @Override
        public void showSearchIcon() {
            if(webView != null){
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        titleFragment.setRightContainerVisible(true);
                        titleFragment.setSearchVisible(true);
                        titleFragment.setSearchImage(R.mipmap.icon_search);

                        if(pageType != 2){
                            titleFragment.setSearchClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    LogUtils.logInfo("BaseWebActivity","setSearchIconListener onclick -->");
                                    if(jsInterface!=null){
                                        jsInterface.clickSearchIconCallback();
                                    }
                                }
                            });
                        }
                    }
                }, 50);

            }
        }

        @Override
        public void showSearchView() {
            if(webView != null){
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        titleFragment.showSearch();
                    }
                });

            }
        }

        @Override
        public void hideSearchView() {
            if(webView != null){
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        titleFragment.hideSearch();
                    }
                });

            }
        }

        @Override
        public void setSearchHint(final String hint) {
            if(webView != null){
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        titleFragment.setSearchHint(hint);
                    }
                });
            }
        }

        @Override
        public String getSearchText() {
            return titleFragment.getSearchText();
        }

        @Override
        public void setRightText(final String text) {
            if(webView != null){
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        titleFragment.setRightContainerVisible(true);
                        titleFragment.setRightText(text);
                        titleFragment.setRightContainerClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(jsInterface!=null){
                                    jsInterface.textRightItemCallback();
                                }
                            }
                        });
                    }
                });
            }
        }

        @Override
        public void setRightTextColor(final String color) {
            if(webView != null){
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        titleFragment.setRightTextColor(color);
                    }
                });
            }
        }

        @Override
        public void showMessageIcon(final String count) {
            if(webView != null){
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        titleFragment.setMsgCount(count);
                        titleFragment.setMsgClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(jsInterface!=null){
                                    jsInterface.messageItemCallback();
                                }
                            }
                        });
                    }
                });
            }
        }

        @Override
        public void showSignInIcon() {
            if(webView != null){
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        titleFragment.setSignVisible(true);
                        titleFragment.setSignClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(jsInterface!=null){
                                    jsInterface.signInItemCallback();
                                }
                            }
                        });
                    }
                });
            }
        }

        @Override
        public void showScanIcon() {
            if(webView != null){
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        titleFragment.setScanVisible(true);
                        titleFragment.setScanClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(jsInterface!=null){
                                    jsInterface.scanCode();
                                }
                            }
                        });
                    }
                });
            }
        }
    };

    /**
     * Turns media and playback broadcasts into calls on the page's bridge. Every branch checks
     * jsInterface first, so broadcasts arriving before the bridge exists are dropped. Numeric
     * extras missing from the intent read as 0.
     */
    private final BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            long current, total;
            int buffered;
            if (action.equals("com.voice.book.previous")) {
                if (jsInterface != null) {
                    jsInterface.previousTrackCommand();
                }
            } else if (action.equals("com.voice.book.next")) {
                if (jsInterface != null) {
                    jsInterface.nextTrackCommand();
                }
            } else if (action.equals("com.voice.book.play")) {
                if (jsInterface != null) {
                    jsInterface.playLockScreen();
                }
            } else if (action.equals("com.voice.book..pause")) {
                if (jsInterface != null) {
                    jsInterface.pauseLockScreen();
                }
            }  else if (action.equals("com.voice.book.stop")) {
                if (jsInterface != null) {
                    jsInterface.stopLockScreen();
                }
            } else if (action.equals("com.voice.book.resume")) {
                if (jsInterface != null) {
                    jsInterface.interruptionTypeEnded();
                }
            } else if (action.equals("com.voice.book.interruption")) {
                if (jsInterface != null) {
                    jsInterface.interruptionTypeBegan();
                }
            } else if (action.equals("com.voice.book.head.set_connected")) {
                if (jsInterface != null) {
                    jsInterface.routeChangeReasonNewDeviceAvailable();
                }
            } else if (action.equals("com.voice.book.noisy")) {
                if (jsInterface != null) {
                    jsInterface.routeChangeReasonOldDeviceUnavailable();
                }
            } else if (action.equals("com.voice.book.seek.change")) {
                // Progress update carrying position, total length and buffered amount in
                // EXTRA_PARAM1 to EXTRA_PARAM3.
                current = intent.getLongExtra("EXTRA_PARAM1", 0);
                total = intent.getLongExtra("EXTRA_PARAM2", 0);
                buffered = intent.getIntExtra("EXTRA_PARAM3", 0);
                if (jsInterface != null) {
                    jsInterface.progressChanged(current, total, buffered);
                }
            } else if (action.equals("com.voice.book.buffer.update")) {
                buffered = intent.getIntExtra("EXTRA_PARAM1", 0);
                if (jsInterface != null) {
                    jsInterface.bufferProgress(buffered);
                }
            } else if (action.equals("com.voice.book.duration")) {
                total = intent.getLongExtra("EXTRA_PARAM1", 0);
                if (jsInterface != null) {
                    jsInterface.totalTime(total);
                }
            } else if (action.equals("com.voice.book.status.change")) {
                int status = intent.getIntExtra("EXTRA_PARAM1", 0);
                if (jsInterface != null) {
                    jsInterface.statusChanged(status);
                }
            } else if (action.equals("com.voice.book.video.progress")) {
                float progress = intent.getFloatExtra("EXTRA_PARAM1", 0.0f);
                if (jsInterface != null) {
                    jsInterface.closeVideoTime(progress);
                }
            } else if(action.equals("com.voice.book.TRYSEE_END")){
                LogUtils.logInfo("BaseWebActivity","sendTrySeeEndBroadcast TRYSEE_END -- > ");
                if (jsInterface != null) {
                    jsInterface.trySeeEnd();
                }
            }
        }
    };

    /**
     * The filter lists the same action strings the receiver compares against; an action added to
     * one list and not the other is either never delivered or silently ignored.
     */
    public void registerMediaReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.voice.book..pause");
        intentFilter.addAction("com.voice.book.play");
        intentFilter.addAction("com.voice.book.previous");
        intentFilter.addAction("com.voice.book.next");
        intentFilter.addAction("com.voice.book.stop");
        intentFilter.addAction("com.voice.book.resume");
        intentFilter.addAction("com.voice.book.noisy");
        intentFilter.addAction("com.voice.book.interruption");
        intentFilter.addAction("com.voice.book.head.set_connected");
        intentFilter.addAction("com.voice.book.seek.change");
        intentFilter.addAction("com.voice.book.buffer.update");
        intentFilter.addAction("com.voice.book.status.change");
        intentFilter.addAction("com.voice.book.duration");
        intentFilter.addAction("com.voice.book.video.progress");
        intentFilter.addAction("com.voice.book.TRYSEE_END");
        registerReceiver(mediaReceiver, intentFilter);
    }

    /**
     * Watches ACTION_CLOSE_SYSTEM_DIALOGS and reads its "reason" extra. "homekey" and "recentapps"
     * are reported to the page, "assist" is only logged, and other reasons are ignored.
     */
    private BroadcastReceiver systemDialogReceiver = new BroadcastReceiver() {
        String reasonKey = "reason";
        String homeKeyValue = "homekey";
        String recentAppsValue = "recentapps";
        String assistValue = "assist";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
                String reason = intent.getStringExtra(reasonKey);
                // TextUtils.equals tolerates a null reason, so broadcasts without the extra fall
                // through every branch.
                if (TextUtils.equals(reason, homeKeyValue)){
                    LogUtils.logInfo("BaseWebActivity", "homekey--->");
                    if (jsInterface != null) {
                        jsInterface.reportHomePress();
                    }
                }else if (TextUtils.equals(reason, recentAppsValue)){
                    LogUtils.logInfo("BaseWebActivity", "recentapps--->");
                    if (jsInterface != null) {
                        jsInterface.reportMenuPress();
                    }
                }else if (assistValue.equals(reason)){
                    LogUtils.logInfo("BaseWebActivity", "assist--->");
                }
            }
        }
    };

    /**
     * Routes the title bar's back button to the subclass's handleBackClick.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            handleBackClick();
        }
    };

    /**
     * Keeps the play bar in sync with the player. A missing EXTRA_BEAN reads as -1 and is ignored,
     * as is every broadcast when there is no music service or the user preference hides the bar.
     * Otherwise visibility follows playBarShouldShow, and the status picks the bar's content.
     */
    BroadcastReceiver playBarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.voice.book.PLAYBARVIEW_BC".equals(intent.getAction())) {
                int status = intent.getIntExtra("EXTRA_BEAN", -1);
                MyMusicService musicService = BasicConfig.getInstance().getMusicService();
                if (status > -1 && musicService != null) {
                    LogUtils.logInfo("BaseWebActivity","status : "+status);
                    if (AppPreferences.getInstance().isShowPlaybar()) {
                        if (playBarShouldShow) {
                            if(playBarView.getVisibility() == View.GONE){
                                showPlayBarView(playBarPosition);
                            }
                        } else {
                            hidePlayBarView();
                        }

                        // Statuses 2, 3 and 6 render the current song with the first flag true,
                        // and 4 with it false. 3006 makes the bar GONE at once, with no exit
                        // animation. Other statuses change only the visibility handled above.
                        if (status == 2) {
                            playBarView.setBarView(true, musicService.getCurrentSong());
                        }
                        if (status == 3) {
                            playBarView.setBarView(true, musicService.getCurrentSong());
                        }
                        if (status == 4) {
                            playBarView.setBarView(false, musicService.getCurrentSong());
                        }
                        if (status == 6) {
                            playBarView.setBarView(true, musicService.getCurrentSong());
                        }
                        if (status == 3006) {
                            playBarView.setVisibility(View.GONE);
                        }
                    }
                }
            } else if ("com.voice.book.PLAYBARVIEW_HIDE_BC".equals(intent.getAction())) {
                // Explicit hide request; it still goes through the delayed, debounced
                // hidePlayBarView.
                if(playBarView.getVisibility() == View.VISIBLE){
                    hidePlayBarView();
                }
            }
        }
    };

    /**
     * Registered from initPlayBarView, so it starts only after playBarView has been looked up.
     */
    public void registerPlayBarReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.voice.book.PLAYBARVIEW_BC");
        intentFilter.addAction("com.voice.book.PLAYBARVIEW_HIDE_BC");
        registerReceiver(playBarReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiversRegistered) {
            try {
                unregisterReceiver(mediaReceiver);
                unregisterReceiver(systemDialogReceiver);
                unregisterReceiver(playBarReceiver);
            } catch (Exception e) {
                LogUtils.logDebug("BaseWebActivity", "onDestroy e = " + e);
            }
        }
        if (webView != null) {
            // Detaches the WebView from its parent before destroy() and then drops the reference,
            // which makes every later webView-guarded delegate call a no-op.
            ViewGroup vp = (ViewGroup) webView.getParent();
            if (vp != null) {
                vp.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }

        if (jsInterface != null) {
            // Lets the bridge free its own resources after the WebView is gone.
            jsInterface.release();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == 2001){
            boolean grant = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if(!grant){
                ToastUtils.showCenteredMessage("請開啟應用拍照權限");
            }
        }
    }


    /**
     * Raw screen coordinates of the last ACTION_DOWN, used to measure how far the current gesture
     * has moved.
     */
    float touchDownY = 0, touchDownX = 0;

    /**
     * Written by showNavigation and hideNavigation and read by onResume for pageType 1.
     */
    private boolean navigationVisible;

    /**
     * Set to true in onPause.
     */
    private boolean paused;
    /**
     * Lets notifyJsResume skip the onResume that immediately follows onCreate.
     */
    private boolean firstResume = true;

    @Override
    protected void onResume() {
        super.onResume();

        // Non-fading pages get a white status bar. pageType 1 reapplies a full mask while the
        // navigation is shown, or the last scroll-derived titleAlpha otherwise.
        if(pageType != 1){
            StatusBarUtils.setStatusBar(this, true, Color.parseColor("#ffffff"));
        }else{
            if(navigationVisible){
                ActivityMaskUtils.setMaskAlpha(activity, 255, titleLayout);
            }else{
                ActivityMaskUtils.setMaskAlpha(activity, titleAlpha, titleLayout);
            }
        }

        // Hands the page the payload another screen left in DataManager, then clears the payload
        // and the flag so it is delivered once. The string concatenation turns a null payload into
        // "null".
        if (DataManager.getInstance().isWindowClosed() && jsInterface != null) {
            jsInterface.prevWindowsParams("" + DataManager.getInstance().getPayloadExtra());
            DataManager.getInstance().setPayloadExtra(null);
            DataManager.getInstance().setWindowClosed(false);
        }

        // The flag is cleared right away; the callback itself is posted and reaches the page only
        // if jsInterface exists then.
        if(DataManager.getInstance().isWebPageClosed()){
            notifyCloseWindows();
            DataManager.getInstance().setWebPageClosed(false);
        }

        notifyJsResume();
    }

    /**
     * Skips only the first resume, so the page hears onResume only when returning to a screen it
     * has already shown.
     */
    private void notifyJsResume() {
        if (firstResume) {
            firstResume = false;
            return;
        }
        if (jsInterface != null) {
            jsInterface.onResume();
        }
    }

    private void notifyJsPause() {
        if (jsInterface != null) {
            jsInterface.onPause();
        }
    }

    /**
     * Posted to the main handler so the page's close-window callback runs after onResume finishes.
     */
    private void notifyCloseWindows(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (jsInterface != null) {
                    jsInterface.closeWindowsCallback();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        notifyJsPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        jsInterface.onActivityResult(requestCode, resultCode, data);
    }

}
