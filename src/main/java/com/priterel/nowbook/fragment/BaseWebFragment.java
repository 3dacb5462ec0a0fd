/*
 * Hosts a web page inside a fragment and bridges it to the native screen around it. On view
 * creation, initView builds the title bar fragment, the pull-to-refresh frame and the WebView,
 * adds a JavaScriptInterface under the name "native", and then loads the URL taken from the
 * arguments. The page drives the title bar, refresh state and tab switching through uiDelegate,
 * whose UI work is posted onto the view thread. In the other direction, lifecycle changes, title
 * bar taps, search submits, media broadcasts and home-key broadcasts are forwarded to the page
 * through jsInterface. Subclasses supply navigateBack, and the hosting activity is expected to
 * route the back key to handleBackPressed.
 */
package com.priterel.nowbook.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priterel.nowbook.Activity.MainActivity;
import com.priterel.nowbook.R;
import com.priterel.nowbook.ali.AliService;
import com.priterel.nowbook.htmlupdate.DataManager;
import com.priterel.nowbook.js.JavaScriptInterface;
import com.priterel.nowbook.js.UIDelegate;
import com.priterel.nowbook.js.WebViewSettingHelp;
import com.priterel.nowbook.listener.WebViewScrollListener;
import com.priterel.nowbook.model.navigationbar.RightItemInfo;
import com.priterel.nowbook.model.navigationbar.RightMenuInfo;
import com.priterel.nowbook.utils.ClientUtils;
import com.priterel.nowbook.utils.DensityUtils;
import com.priterel.nowbook.utils.JsonUtil;
import com.priterel.nowbook.utils.KeyboardUtils;
import com.priterel.nowbook.utils.LogUtils;
import com.priterel.nowbook.utils.NetworkUtils;
import com.priterel.nowbook.utils.StatusBarUtils;
import com.priterel.nowbook.utils.ToastUtils;
import com.priterel.nowbook.view.MenuPopWindow;
import com.priterel.nowbook.view.MyWebView;
import com.priterel.nowbook.view.PeiClassicFrameLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Abstract base for web screens; a subclass only has to decide how the title bar's back button
 * steps back in its page history.
 */
public abstract class BaseWebFragment extends BaseFragment {
    /**
     * Log tag used by every LogUtils call in this class.
     */
    private final String tag = "BaseWebFragment";

    /**
     * Found in initView and set to null in onDestroy, so most posts from uiDelegate check it first
     * and silently drop their work once the view is gone.
     */
    protected MyWebView webView;
    private View topView;
    protected PeiClassicFrameLayout ptrFrameLayout;
    private RelativeLayout titleBarLayout;

    /**
     * Built after initWebView because it needs the WebView and the title fragment;
     * doWebViewSetting is applied in initView before the page loads.
     */
    protected WebViewSettingHelp webViewSettingHelp;
    /**
     * Created at most once by initJavaScriptInterface and shared by every callback that reports
     * back to the page, most of which check it for null before use.
     */
    protected JavaScriptInterface jsInterface = null;
    /**
     * URL from the "WEB_URL" argument; ClientUtils.parseUrl turns it into the address that is
     * actually loaded.
     */
    private String webUrl;
    /**
     * Read from the "EXTRA_PARAM1" argument; when it is missing, getInt gives 0.
     */
    private int extraParam1;

    protected Context context;
    protected CommonTitleFragment titleFragment;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * fragment, so runnables posted here run on that thread; onDestroy clears its queue.
     */
    protected WebHandler handler = new WebHandler(this);
    /**
     * Starts at 0, so the first exit press always shows the "press again" toast instead of
     * finishing.
     */
    private long lastBackPressTime;

    /**
     * Status bar colour last set by the page; it stays empty until navigationColor succeeds, and
     * onHiddenChanged then falls back to its fixed default.
     */
    private String navigationColor;
    private WebViewScrollListener scrollListener;
    /**
     * Set to true in onPause and false in onResume; mediaReceiver drops every broadcast while it
     * is true.
     */
    private boolean paused;

    /**
     * Static nested class holding only a weak reference, so messages still queued after the
     * fragment is gone do not keep it in memory; handleMessage only defers to Handler.
     */
    private static class WebHandler extends Handler {

        WeakReference<BaseWebFragment> fragmentRef;

        WebHandler(BaseWebFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * When the fragment is shown again, this re-applies the page's status bar colour and tells the
     * page it has resumed, the same way onResume does.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.logInfo(tag, "onHiddenChanged hidden : " + hidden + ", firstOnResume : " + firstOnResume);
        if (!hidden) {
            // An empty navigationColor means the page never set one, so the fixed default colour
            // is used.
            if (TextUtils.isEmpty(navigationColor)) {
                StatusBarUtils.setStatusBar(getActivity(), true, Color.parseColor("#ffffff"));
            } else {
                StatusBarUtils.setStatusBar(getActivity(), true, Color.parseColor(navigationColor));
            }
            // If this is the first resume-like event, dispatchResume only clears firstOnResume and
            // does not notify the page.
            dispatchResume();
        }
    }

    /**
     * The arguments are read here, before onCreateView, because initView needs webUrl to load the
     * page.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            webUrl = bundle.getString("WEB_URL");
            extraParam1 = bundle.getInt("EXTRA_PARAM1");
        }
    }

    /**
     * The whole setup, including the page load, happens inside initView on every view creation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.layout_js_web_fragment, container, false);
        initView(view, savedInstanceState);
        return view;
    }
    /**
     * 初始化界面
     */
    public void initView(View view, Bundle savedInstanceState) {
        // The activity is captured as the context for the network check and for the popups created
        // later.
        context = getActivity();
        titleBarLayout = view.findViewById(R.id.web_title);
        topView = view.findViewById(R.id.top_view);

        // Both receivers are registered on the activity, so they go on receiving while the
        // fragment's view exists; onDestroy unregisters them only when the activity is a
        // MainActivity.
        registerMediaReceiver();

        if (homeKeyReceiver != null) {
            getActivity().registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
        LogUtils.logInfo(tag, "MainWebViewFragment onCreate");

        //添加标题fragment
        titleFragment = (CommonTitleFragment) getChildFragmentManager().findFragmentByTag("web_title");
        // After recreation, the child fragment manager restores the title fragment under the
        // "web_title" tag, so an existing one is reused instead of creating a second one.
        if (titleFragment == null) {
            titleFragment = CommonTitleFragment.getInstance();
        }
        // 设置标题栏返回事件监听
        titleFragment.setBackClickListener(backClickListener);
        // 设置搜索中的文字事件监听
        titleFragment.setEditorActionListener(new TextView.OnEditorActionListener() {
            // Pressing search with an empty box shows a toast and consumes the action; a non-empty
            // query hides the keyboard and is passed to the page.
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only IME_ACTION_SEARCH is handled; returning false for other actions leaves them
                // to the default editor behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(titleFragment.getSearchText())) {
                        ToastUtils.showCenteredMessage("请输入搜索的内容");
                        return true;
                    }
                    // 隐藏键盘
                    KeyboardUtils.hideKeyboard(getActivity(), titleFragment.getSearchEditText());
                    // The keyboard is hidden even when jsInterface is null, and the action is
                    // still reported as handled.
                    if (jsInterface != null) {
                        jsInterface.searchTextCallBack(titleFragment.getSearchText());
                    }
                    return true;
                }
                return false;
            }
        });
        // The title fragment is added only on a fresh start; on a restore the fragment manager has
        // already put the restored instance back in its container.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.web_title, titleFragment, "web_title")
                    .commitAllowingStateLoss();
        }
        // The WebView must exist before WebViewSettingHelp is built just below, and before the
        // touch listener and the JavaScript interface are attached.
        initWebView(view);
        webViewSettingHelp = new WebViewSettingHelp(webView, getActivity(), titleFragment);

        ptrFrameLayout = view.findViewById(R.id.ptr_frame_layout);
        // The refresh frame starts a pull only if the content is scrolled to the top, the page has
        // enabled refresh, and the touch listener judged the current drag to be vertical.
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header) && refreshEnabled && verticalSwipe;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The refresh is left to the page, which is expected to end it by calling
                // refreshComplete on uiDelegate.
                jsInterface.refreshCallBack();
            }
        });
        // Classifies each drag as vertical or not for checkCanDoRefresh; it always returns false,
        // so the WebView still handles every touch itself.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (refreshEnabled) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            // Raw screen coordinates are used, so page scrolling during the
                            // gesture does not shift the start point.
                            touchStartY = event.getRawY();
                            touchStartX = event.getRawX();
                            break;
                        }
                        case MotionEvent.ACTION_MOVE:
                            float currentY = Math.abs(event.getRawY() - touchStartY);
                            float currentX = Math.abs(event.getRawX() - touchStartX);
                            // For a move of 80 px down and 30 px sideways, 80 > 30 and 80 > 50, so
                            // the swipe is vertical; for a move of 40 px down, 40 is not over 50,
                            // so it is not.
                            if (currentY > currentX && currentY > 50) {
                                verticalSwipe = true;
                            } else {
                                verticalSwipe = false;
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                        case MotionEvent.ACTION_UP:
                        default: {
                            break;
                        }
                    }
                }
                // Returning false does not consume the event, so clicks, scrolling and text
                // selection in the page keep working.
                return false;
            }
        });
        // The settings are applied before the interface is added and before loadUrl, so the first
        // page load already uses them.
        webViewSettingHelp.doWebViewSetting();

        // The "native" object is added before loadUrl, so scripts on the first page can call into
        // it.
        initJavaScriptInterface();
        String resultUrl = ClientUtils.parseUrl(webUrl);

        webView.loadUrl(resultUrl);
        LogUtils.logInfo(tag, "webUrl : " + webUrl);
        LogUtils.logInfo(tag, "resultUrl : " + resultUrl);

        // With no network the page is still loaded; the toast only warns the user.
        if (!NetworkUtils.isNetworkConnected(context)) {
            ToastUtils.showCenterToast("本地無可用網絡，請檢查網絡設置");
        }
        // Tells onDestroy that the receivers were registered, so it tries to unregister them only
        // in that case.
        viewCreated = true;
    }

    /**
     * Popup sized to the full screen; it is protected so that subclasses can supply their own menu
     * window for the "menu" right item.
     */
    protected MenuPopWindow createMenuPopWindow(ArrayList<RightMenuInfo> popups) {
        return new MenuPopWindow(getActivity(),
                DensityUtils.getScreenWidth(getActivity()),
                DensityUtils.getScreenHeight(getActivity()), popups);
    }

    /**
     * Cleans up in order: receivers first, then the pending handler work, then the WebView, so
     * that no posted runnable touches a destroyed view.
     */
    @Override
    public void onDestroy() {
        if (getActivity() instanceof MainActivity) {
            if (viewCreated) {
                // unregisterReceiver throws if a receiver was never registered, for example when
                // getActivity() was null during registration; that case is only logged.
                try {
                    getActivity().unregisterReceiver(homeKeyReceiver);
                    getActivity().unregisterReceiver(mediaReceiver);
                } catch (Exception e) {
                    LogUtils.logDebug(tag, "onDestroy e = " + e);
                }
            }
        }
        if (handler != null) {
            // Passing null removes every pending runnable and message, including the uiDelegate
            // posts made through handler.
            handler.removeCallbacksAndMessages(null);
        }
        if (webView != null) {
            // After destroy the field is cleared, so uiDelegate posts guarded by webView != null
            // become no-ops.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * 初始化 WebView 控件/
     */
    private void initWebView(View view) {
        webView = view.findViewById(R.id.web_content);
        // On API 21 and above, HTTP resources are never loaded into an HTTPS page.
        if (webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Only per-step scroll deltas are forwarded, and only to a listener set through
        // setScrollListener; total scroll reports are ignored.
        webView.setOnScrollChangedCallback(new MyWebView.OnScrollChangedCallback() {
            @Override
            public void onScroll(int dx, int dy) {
                if (scrollListener != null) {
                    scrollListener.onScroll(dx, dy);
                }
            }

            @Override
            public void onTotalScroll(int dx, int dy) {
            }
        });
        LogUtils.logInfo(tag, "WebActivity onCreateView url = %s" + webUrl);
    }

    /**
     * May be set or replaced at any time; a null listener turns the forwarding off.
     */
    public void setScrollListener(WebViewScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Safe to call more than once: it adds the interface only the first time, and only when the
     * WebView exists.
     */
    protected void initJavaScriptInterface() {
        LogUtils.logInfo(tag, "WebActivity initJavaScriptInterface -->");
        if (jsInterface == null && webView != null) {
            // The interface receives both this fragment and uiDelegate, which lets the page's
            // calls reach the title bar and refresh frame.
            jsInterface = new JavaScriptInterface(this, webView, uiDelegate);
            jsInterface.setCurrentFragment(this);
            webView.addJavascriptInterface(jsInterface, "native");
        }
    }

    public MyWebView getWebView() {
        return webView;
    }

    /**
     * 是否下拉刷新可用
     */
    protected boolean refreshEnabled;
    /**
     * The title bar's back button steps back in the page's history through the subclass; on the
     * first page it does nothing.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        // Delegates to the subclass; this class itself decides nothing about history here.
        @Override
        public void onClick(View v) {
            navigateBack();
        }
    };

    /**
     * Called from the title bar's back button; handleBackPressed is the separate path for the
     * hardware back key.
     */
    protected abstract void navigateBack();

    /**
     * Recomputed on every ACTION_MOVE while refresh is enabled, and read by checkCanDoRefresh.
     */
    private boolean verticalSwipe = false;

    /**
     * Start point of the current touch, in raw screen pixels, recorded on ACTION_DOWN.
     */
    float touchStartY = 0.0f;
    float touchStartX = 0.0f;


    /**
     * UI 的代理类
     */
    public UIDelegate uiDelegate = new UIDelegate() {
        // Toolbar, icon and play-bar requests from the page are accepted but do nothing in this
        // class.
        @Override
        public void showToolbar(String options) {

        }

        @Override
        public void hideToolbar() {

        }

        @Override
        public void showSearchIcon() {

        }

        @Override
        public void showShareIcon() {

        }

        @Override
        public void showBookmarksIcon(boolean show) {

        }

        @Override
        public void showCollectIcon(int code) {

        }

        @Override
        public void setPlayBarVisible(boolean show, int type) {

        }

        // The write is posted to the WebView's thread, the same thread the touch listener and
        // refresh handler read the field on; if the WebView is gone, the change is dropped.
        @Override
        public void delegateRefreshEnable(final boolean refreshEnabled) {
            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.logDebug(tag, "delegateRefreshEnable = " + refreshEnabled);
                        BaseWebFragment.this.refreshEnabled = refreshEnabled;
                    }
                });
            }

        }

        // autoRefresh shows the header as if the user had pulled, which in turn leads to
        // onRefreshBegin and the page's refresh callback.
        @Override
        public void startRefresh() {
            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        ptrFrameLayout.autoRefresh(true);
                    }
                });
            }

        }

        // Ends the refresh that onRefreshBegin reported to the page, and hides the header.
        @Override
        public void refreshComplete() {
            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        ptrFrameLayout.refreshComplete();
                    }
                });
            }

        }

        // The JSON picks one of three modes: "hide", "icon" or "menu". Any other type is ignored,
        // and any parse failure or missing type is caught and only logged.
        @Override
        public void showRightItem(final String json) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Returning here leaves the right side of the title bar exactly as it was.
                        if (TextUtils.isEmpty(json)) return;
                        final RightItemInfo info = JsonUtil.fromJson(json, RightItemInfo.class);
                        // A JSON object without "type" makes info.type null, so this equals throws
                        // and the catch below logs it.
                        if (info.type.equals("hide")) {
                            titleFragment.setRightContainerVisible(false);
                        } else if (info.type.equals("icon")) {
                            // 显示标题右侧的图片和按钮
                            titleFragment.setRightContainerVisible(true);
                            // In icon mode, a tap only reports the item id to the page.
                            titleFragment.setRightImage(info.icon);
                            titleFragment.setRightContainerClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (jsInterface != null) {
                                        jsInterface.rightItemClick(info.id);
                                    }
                                }
                            });
                        } else if (info.type.equals("menu")) {
                            titleFragment.setRightContainerVisible(true);
                            // Menu mode clears any earlier right text so that only the icon shows.
                            titleFragment.setRightText("");
                            titleFragment.setRightImage(info.icon);
                            // With an empty popup list the icon is still shown, but the click
                            // listener from earlier calls is kept.
                            if (info.popup == null || info.popup.size() == 0) {
                                return;
                            }
                            // One window is built for each showRightItem call and reused on every
                            // tap until the page sends a new item.
                            final MenuPopWindow window = createMenuPopWindow(info.popup);
                            titleFragment.setRightContainerClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Each tap first reports the item id, then opens the menu
                                    // anchored under the title bar.
                                    if (window == null) return;
                                    if (jsInterface != null) {
                                        jsInterface.rightItemClick(info.id);
                                    }
                                    window.show(titleBarLayout);
                                    // The item listener is replaced on every open; the same info
                                    // is captured each time, so the result does not change.
                                    window.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            if (jsInterface != null) {
                                                // The list position is used as an index into
                                                // info.popup, so the window's rows must be in the
                                                // same order as the JSON popup array.
                                                jsInterface.rightMenuItemClick(info.popup.get(position).id);
                                            }
                                            window.dismiss();
                                        }
                                    });
                                }
                            });
                        }
                    } catch (Exception e) {
                        LogUtils.logInfo(tag, "showRightItem Exception : " + e);
                    }
                }
            });
        }

        // Posted through handler rather than the WebView, so it still runs after the WebView is
        // destroyed until onDestroy clears the queue.
        @Override
        public void hideRightItem() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    titleFragment.setRightContainerVisible(false);
                }
            });
        }

        // Shows the sign-in icon and routes its taps back to the page.
        @Override
        public void showSignInIcon() {
            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        titleFragment.setSignVisible(true);
                        titleFragment.setSignClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (jsInterface != null) {
                                    jsInterface.signInItemCallback();
                                }
                            }
                        });
                    }
                });
            }
        }

        // Shows the scan icon; a tap asks the page side to start scanning.
        @Override
        public void showScanIcon() {
            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        titleFragment.setScanVisible(true);
                        titleFragment.setScanClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (jsInterface != null) {
                                    jsInterface.scanCode();
                                }
                            }
                        });
                    }
                });
            }
        }

        // setHasSetTitle records that the page set the title itself, which the settings helper can
        // take into account when it handles titles.
        @Override
        public void navigationTitle(final String title) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    titleFragment.setTitle(title);
                    webViewSettingHelp.setHasSetTitle(true);
                }
            });
        }

        @Override
        public void navigationColor(final String color) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A colour Color.parseColor rejects (such as "#fff" or "") is dropped here,
                    // before anything is applied or stored.
                    int statusColor;
                    try {
                        statusColor = Color.parseColor(color);
                    } catch (Exception e) {
                        LogUtils.logInfo(tag, "navigationColor Exception : " + e);
                        return;
                    }
                    // The title bar is given the original string, while the status bar is given
                    // the parsed int.
                    titleFragment.setTitleBarColor(color);
                    // The colour is stored so onHiddenChanged can apply it again; only a colour
                    // that parses gets here.
                    navigationColor = color;

                    // getActivity() is null once the fragment is detached; in that case only the
                    // title bar and the stored colour are updated.
                    if (getActivity() != null) {
                        StatusBarUtils.setStatusBar(getActivity(), true, statusColor);
                    }
                }
            });

        }

        // The colour string is passed on as-is, with no parsing here.
        @Override
        public void navigationTitleColor(final String color) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    titleFragment.setTitleColor(color);
                }
            });
        }

        // Toggles the title bar's back button.
        @Override
        public void setLeftItemVisible(final boolean visible) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    titleFragment.setBackVisible(visible);
                }
            });
        }

        // Shows the search box in the title bar; submits come back through the editor listener set
        // up in initView.
        @Override
        public void showSearchView() {
            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        titleFragment.showSearch();
                    }
                });
            }
        }

        // Hides the search box.
        @Override
        public void hideSearchView() {
            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        titleFragment.hideSearch();
                    }
                });
            }
        }

        // Sets the placeholder text of the search box.
        @Override
        public void setSearchHint(final String hint) {
            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        titleFragment.setSearchHint(hint);
                    }
                });
            }
        }

        // Not posted: it reads the search text directly on the calling thread and returns it
        // straight away.
        @Override
        public String getSearchText() {
            return titleFragment.getSearchText();
        }

        // Turns the right container into a text button and replaces any click listener that
        // showRightItem set before.
        @Override
        public void setRightText(final String text) {
            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        titleFragment.setRightContainerVisible(true);
                        titleFragment.setRightText(text);
                        titleFragment.setRightContainerClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (jsInterface != null) {
                                    jsInterface.textRightItemCallback();
                                }
                            }
                        });
                    }
                });
            }
        }

        // Changes only the colour of the right text; the text and its listener are left as they
        // are.
        @Override
        public void setRightTextColor(final String color) {
            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        titleFragment.setRightTextColor(color);
                    }
                });
            }
        }

        // The count string is shown as given, and taps are reported to the page.
        @Override
        public void showMessageIcon(final String count) {
            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        titleFragment.setMsgCount(count);
                        titleFragment.setMsgClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (jsInterface != null) {
                                    jsInterface.messageItemCallback();
                                }
                            }
                        });
                    }
                });
            }
        }

        // Relays the dialog result back to the page on the WebView's thread.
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

        // Same relay for the confirm button.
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

        // The tab switch only happens when the host is a MainActivity; in any other host it is
        // ignored.
        @Override
        public void changeTab(final int index) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).selectTab(index);
                    }
                }
            });
        }

        // Delayed by 100 ms, unlike the other posts; the animation needs an attached activity when
        // it runs.
        @Override
        public void showNavigation() {
            if (webView != null) {
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            titleFragment.showTitleAnimated(getActivity(), null);
                        }
                    }
                }, 100);
            }
        }

        // Runs without a delay, so a hide posted after a pending show runs first and the later
        // show still wins.
        @Override
        public void hideNavigation() {
            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            titleFragment.hideTitleAnimated(getActivity(), null);
                        }
                    }
                });
            }
        }

        // Removes the whole title area, both the top spacer view and the title container, without
        // animation.
        @Override
        public void hideTitleBar() {
            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        topView.setVisibility(View.GONE);
                        titleBarLayout.setVisibility(View.GONE);
                    }
                });
            }
        }

        // Restores both views that hideTitleBar removed.
        @Override
        public void showTitleBar() {
            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        topView.setVisibility(View.VISIBLE);
                        titleBarLayout.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    };


    /**
     * Forwards playback events from the app's audio and video side to the page. Every action
     * registered in registerMediaReceiver has its own branch here.
     */
    private final BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // While paused, events are dropped rather than queued, so the page does not get them
            // after it resumes.
            if (paused) return;

            final String action = intent.getAction();
            if (action.equals("com.voice.book.previous")) {
                //上一曲。
                if (jsInterface != null) {
                    jsInterface.previousTrackCommand();
                }

            } else if (action.equals("com.voice.book.next")) {
                //下一曲。
                if (jsInterface != null) {
                    jsInterface.nextTrackCommand();
                }
            } else if (action.equals("com.voice.book.play")) {
                //播放。
                if (jsInterface != null) {
                    jsInterface.playLockScreen();
                }
            } else if (action.equals("com.voice.book..pause")) {
                //暂停。
                if (jsInterface != null) {
                    jsInterface.pauseLockScreen();
                }
            } else if (action.equals("com.voice.book.stop")) {
                //停止。
                if (jsInterface != null) {
                    jsInterface.stopLockScreen();
                }
            } else if (action.equals("com.voice.book.resume")) {
                //恢复播放。
                if (jsInterface != null) {
                    jsInterface.interruptionTypeEnded();
                }
            } else if (action.equals("com.voice.book.interruption")) {
                //播放打断。
                if (jsInterface != null) {
                    jsInterface.interruptionTypeBegan();
                }
            } else if (action.equals("com.voice.book.head.set_connected")) {
                //新的设备可用。
                if (jsInterface != null) {
                    jsInterface.routeChangeReasonNewDeviceAvailable();
                }
            } else if (action.equals("com.voice.book.noisy")) {
                //原有设备不可用。
                if (jsInterface != null) {
                    jsInterface.routeChangeReasonOldDeviceUnavailable();
                }
            } else if (action.equals("com.voice.book.seek.change")) {
                //播放跳转。
                long progress = intent.getLongExtra("EXTRA_PARAM1", 0);
                long total = intent.getLongExtra("EXTRA_PARAM2", 0);
                int status = intent.getIntExtra("EXTRA_PARAM3", 0);
                if (jsInterface != null) {
                    jsInterface.progressChanged(progress, total, status);
                }
            } else if (action.equals("com.voice.book.buffer.update")) {
                //缓冲回调。
                int percent = intent.getIntExtra("EXTRA_PARAM1", 0);
                if (jsInterface != null) {
                    jsInterface.bufferProgress(percent);
                }
            } else if (action.equals("com.voice.book.duration")) {
                //获取时长回调。
                long duration = intent.getLongExtra("EXTRA_PARAM1", 0);
                if (jsInterface != null) {
                    jsInterface.totalTime(duration);
                }
            } else if (action.equals("com.voice.book.status.change")) {
                //播放状态回调。
                int status = intent.getIntExtra("EXTRA_PARAM1", 0);
                if (jsInterface != null) {
                    jsInterface.statusChanged(status);
                }
            } else if (action.equals("com.voice.book.video.progress")) {
                //视频进度。
                float percent = intent.getFloatExtra("EXTRA_PARAM1", 0.0f);
                if (jsInterface != null) {
                    jsInterface.closeVideoTime(percent);
                }

            } else if (action.equals("com.voice.book.TRYSEE_END")) {
                //试看结束
                if (jsInterface != null) {
                    jsInterface.trySeeEnd();
                }
            }
        }
    };

    /**
     * Public and called once from initView; calling it again would register the same receiver a
     * second time.
     */
    public void registerMediaReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Each action string must match its branch in onReceive character for character, or the
        // broadcast is delivered but never handled.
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
        if (getActivity() != null) {
            // On API 33 and above the receiver is registered as not exported, so only broadcasts
            // from within the app reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getActivity().registerReceiver(mediaReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(mediaReceiver, intentFilter);
            }
        }
    }

    /**
     * Package-visible; the first resume-like event only clears it, so the page gets onResume only
     * when the fragment comes back, not on its first showing.
     */
    boolean firstOnResume = true;
    /**
     * Set at the end of initView.
     */
    private boolean viewCreated = false;

    /**
     * Only the first entry of grantResults is checked; an empty result, as when the request is
     * interrupted, is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 2001: camera permission request
        if (requestCode == 2001 && grantResults.length != 0) {
            boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                ToastUtils.showCenteredMessage("请开启应用拍照权限");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before anything else, so media broadcasts that arrive during the steps below are
        // handled.
        paused = false;
        LogUtils.logInfo(tag, "onResume firstOnResume : " + firstOnResume);
        // The payload is passed on as a string; concatenating it with "" turns a null payload into
        // the text "null".
        if (DataManager.getInstance().isWindowClosed() && jsInterface != null) {
            jsInterface.prevWindowsParams("" + DataManager.getInstance().getPayloadExtra());
            // Both values are reset, so the same closed window is reported to the page only once.
            DataManager.getInstance().setPayloadExtra(null);
            DataManager.getInstance().setWindowClosed(false);
        }
        // The popup is closed through the page only once per webPageClosed flag, because the flag is
        // cleared straight after.
        if (DataManager.getInstance().isWebPageClosed()) {
            closeWindows();
            DataManager.getInstance().setWebPageClosed(false);
        }
        // Resume is reported after the window and popup notices, so the page sees them before its
        // own onResume.
        dispatchResume();
    }

    /**
     * Shared by onResume and onHiddenChanged, so whichever happens first uses up the first-time
     * skip.
     */
    private void dispatchResume() {
        if (firstOnResume) {
            firstOnResume = false;
        } else {
            if (jsInterface != null) {
                jsInterface.onResume();
            }
        }
    }

    /**
     * No first-time check is needed here; every pause is reported.
     */
    private void dispatchPause() {
        if (jsInterface != null) {
            jsInterface.onPause();
        }
    }

    /**
     * Posted through handler so the callback runs after onResume has finished.
     */
    private void closeWindows() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 关闭弹框
                if (jsInterface != null) {
                    jsInterface.closeWindowsCallback();
                }
            }
        });
    }


    /**
     * Reacts to the system's close-dialogs broadcast: a Home press and a Recents press are
     * reported to the page, and a long-press assist is only logged.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        String reasonKey = "reason";
        String homeKey = "homekey";
        String recentAppsKey = "recentapps";
        String assistKey = "assist";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);
                // TextUtils.equals handles a missing reason extra, which simply matches no branch.
                if (TextUtils.equals(reason, homeKey)) {
                    LogUtils.logInfo(tag, "homekey--->");
                    // 按Home键 ;
                    if (jsInterface != null) {
                        jsInterface.reportHomePress();
                    }
                } else if (TextUtils.equals(reason, recentAppsKey)) {
                    LogUtils.logInfo(tag, "recentapps--->");
                    // 按下 Recent Apps 键 ;
                    if (jsInterface != null) {
                        jsInterface.reportMenuPress();
                    }
                } else if (assistKey.equals(reason)) {
                    LogUtils.logInfo(tag, "assist--->");
                    // 长按Home键
                }
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // paused is set before the page is told, so no media broadcast reaches the page after its
        // onPause.
        paused = true;
        dispatchPause();
    }

    /**
     * 是否返回上一个网页
     */
    public boolean handleBackPressed() {
        // The exit path is taken when the WebView has no URL, has no history, cannot give a
        // back-forward list, or is on the first history entry; otherwise the WebView goes back one
        // page.
        boolean finishActivity = false;
        // webView is dereferenced directly, so this must not be called after onDestroy.
        if (TextUtils.isEmpty(webView.getUrl()) || !webView.canGoBack()) {
            finishActivity = true;
        } else {
            WebBackForwardList webBackForwardList = webView.copyBackForwardList();
            if (webBackForwardList != null) {
                int currentIndex = webBackForwardList.getCurrentIndex();
                // Index 0 is the first page loaded, so there is nothing to go back to even if
                // canGoBack reported otherwise.
                if (currentIndex < 1) {
                    finishActivity = true;
                } else {
                    webView.goBack();
                }
            } else {
                finishActivity = true;
            }
        }
        if (finishActivity) {
            // A press at t = 10000 ms with last = 0 shows the toast and sets last = 10000. A
            // second press at 11500 ms is within 2000 ms, so the activity finishes. A press at
            // 12500 ms instead would show the toast again.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                lastBackPressTime = System.currentTimeMillis();
                ToastUtils.showCenterToast("再按一次退出");
            } else {
                // The player service is released before the activity finishes.
                AliService.getInstance().release();
                getActivity().finish();
            }
        }
        // Always true: the key is consumed both when going back and when only showing the toast.
        return true;
    }

    /**
     * Creates the interface on first use if initView has not yet done so; this still returns null
     * while there is no WebView.
     */
    public JavaScriptInterface getJavaScriptInterface() {
        if (jsInterface == null) {
            initJavaScriptInterface();
        }
        return jsInterface;
    }
}
