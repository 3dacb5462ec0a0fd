/*
 * Shows a full-screen share popup whose bottom panel holds a three-column grid of five ShareSDK
 * platforms and a cancel button. A caller first builds the content with share() or
 * setShareParams(), which both store it in the single shareParams field. Tapping a grid item adds
 * a platform-specific state to the url via addUrlState, notifies the optional OnClickListener, may
 * dismiss the popup, and then shareToPlatform adjusts the text and shares through the platform.
 * Result callbacks from the platform become Messages on a main-looper Handler and reach the
 * listener set by setPlatformActionListener. With no stored params a tap shares nothing.
 */
package com.priterel.nowbook.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.whatsapp.WhatsApp;

import com.priterel.nowbook.R;
import com.priterel.nowbook.menu.adapter.BaseRecyclerAdapter;
import com.priterel.nowbook.model.ShareItemBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分享组件，传入分享内容和图片或图片的网址,share()方法返回分享内容以便在showshare之前修改分享内容
 * 如果需要例如在分享微信的时候设置返回内容，通过addUrlState()进行操作
 */
public class SharePopWindow extends PopupWindow implements PopupWindow.OnDismissListener {
	/**
	 * Host activity, used for strings, the grid layout manager, the Dialog, toasts and its Window
	 * in backgroundAlpha.
	 */
	private Activity cxt;

	public static final String MATCH_DETAIL_SUFFIX = "--刚看到篇很酷的马拉松赛事。";
	private View mMenuView;
	private TextView mCancel;
	private RecyclerView mRv;
	private Dialog dialog;
	/**
	 * The order of this list gives the positions 0 to 4 that the click switch in the adapter
	 * relies on.
	 */
	private ArrayList<ShareItemBean> shareList;
	private OnClickListener onClickListener;
	/**
	 * One params object that share(), setShareParams(), addUrlState() and shareToPlatform() all
	 * read or change; null means nothing can be shared yet.
	 */
	private ShareParams shareParams;
	private String content;
	private LinearLayout mLlBottom;
	/**
	 * When false, taps on the area above the bottom panel no longer close the popup.
	 */
	private boolean canOutside=true;
    private boolean clickDismiss = true;
    private boolean showCashDialog = false;
    /**
     * Appended to content for the Wechat and Facebook items only, and only when both strings are
     * non-empty.
     */
    private String  contentSuffix;

	/**
	 * setEvent and initView use views found in the inflated layout, so they run after inflation.
	 * The popup fills the screen so the touch listener on mMenuView also sees taps above the
	 * panel.
	 */
	public SharePopWindow(Activity context) {
		super(context);
		this.cxt = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (inflater != null) {
			mMenuView = inflater.inflate(R.layout.pop_share, null);
			mLlBottom = (LinearLayout) mMenuView.findViewById(R.id.ll_share_bottom);
			mRv = (RecyclerView) mMenuView.findViewById(R.id.share_recyclerView);
			mCancel = (TextView) mMenuView.findViewById(R.id.cancel);
			// 设置弹出窗体的View
			setContentView(mMenuView);
		}
		// 设置弹出窗体的宽
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		setFocusable(true);
		setAnimationStyle(R.style.MatchDatailDialogStyle);

		ColorDrawable dw = new ColorDrawable(8800000);

		// 设置弹出窗体的背景
		setBackgroundDrawable(dw);
		setEvent();
		initView();
		// Registers the popup as its own dismiss listener so that each dismissal also closes the
		// Dialog.
		setOnDismissListener(this);
	}

	/**
	 * Anchors the popup with bottom gravity in the window that holds parent.
	 */
	public void show(View parent) {
		showAtLocation(parent, Gravity.BOTTOM, -1, -1);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		  super.showAtLocation(parent, gravity, x, y);
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
			super.showAsDropDown(anchor, xoff, yoff, gravity);
	}

	private void initView() {
		shareList = new ArrayList<ShareItemBean>();
		shareList.add(new ShareItemBean(cxt.getString(R.string.wechat_name),R.mipmap.sns_icon_22, Wechat.NAME));
		shareList.add(new ShareItemBean(cxt.getString(R.string.wechat_moments_name),R.mipmap.sns_icon_23, WechatMoments.NAME));
		shareList.add(new ShareItemBean(cxt.getString(R.string.whats_name), R.mipmap.sns_icon_43, WhatsApp.NAME));
		shareList.add(new ShareItemBean(cxt.getString(R.string.facebook_name), R.mipmap.sns_icon_10, Facebook.NAME));
		shareList.add(new ShareItemBean(cxt.getString(R.string.twitter_name), R.mipmap.sns_icon_11, Twitter.NAME));
		// With three columns, the five items fill one row of three and a second row of two.
		GridLayoutManager manager = new GridLayoutManager(cxt,3);
		mRv.setLayoutManager(manager);
		mRv.setItemAnimator(new DefaultItemAnimator());
		mRv.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				super.getItemOffsets(outRect, view, parent, state);
			}
		});
		BaseRecyclerAdapter adapter = new BaseRecyclerAdapter<ShareItemBean, ViewHolder>(cxt, R.layout.share_recycleritem, shareList) {
			@Override
			protected ViewHolder onCreateVH(ViewGroup parent, int viewType, View itemView) {
				return new ViewHolder(itemView);
			}

			@Override
			public void onBindViewHolder(final ViewHolder holder, int position) {
				// getLayoutPosition is read again inside the click listener, so a click uses the
				// position at click time, not at bind time.
				ShareItemBean bean = getData().get(holder.getLayoutPosition());
				holder.mImageView.setImageResource(bean.icon);
				holder.mTextView.setText(bean.name);
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String plat = shareList.get(holder.getLayoutPosition()).platName;
						Platform platform = ShareSDK.getPlatform(plat);
						// The state is added before onItemClick, so the listener sees the final
						// url and can still edit shareParams before shareToPlatform reads it.
						addUrlState(plat);
						if (onClickListener != null) {
							onClickListener.onItemClick(platform, shareParams);
						}
						if(clickDismiss){
							dismiss();
						}
						// The cases follow the order of shareList, so each one shares to the same
						// platform as plat; a position outside 0 to 4 shares nothing.
						switch (holder.getLayoutPosition()) {
							case 0:
								shareToPlatform(Wechat.NAME);
								break;
							case 1:
								shareToPlatform(WechatMoments.NAME);
								break;
							case 2:
								shareToPlatform(WhatsApp.NAME);
								break;
							case 3:
								shareToPlatform(Facebook.NAME);
								break;
							case 4:
								shareToPlatform(Twitter.NAME);
								break;
						}
					}
				});
			}
		};
		mRv.setAdapter(adapter);
		dialog = new Dialog(cxt, R.style.MatchDatailDialogStyle);
	}

	public void setOnTouchOutside(boolean has){
		canOutside = has;
	}

	public void setClickDismiss(boolean dismiss){
		clickDismiss = dismiss;
	}

	private void setEvent() {
		mCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup closes before the cancel callback runs.
				dismiss();
				if (onClickListener != null){
					onClickListener.cancel(v);
				}
			}
		});
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// getTop and event.getY are both measured in mMenuView's coordinates. With a panel
				// top of 1200 px, an ACTION_UP at y=800 closes the popup when canOutside is true,
				// and one at y=1300 does not.
				int height = mLlBottom.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height && canOutside) {
						dismiss();
					}
				}
				// Every event is consumed, including ACTION_DOWN, so the matching ACTION_UP is
				// delivered to this listener.
				return true;
			}
		});

	}

	@Override
	public void onDismiss() {
		dialog.dismiss();
	}

	/**
	 * With content null, addUrlState leaves the text of these params alone and only changes the
	 * url.
	 */
	public void setShareParams(Platform.ShareParams shareParams) {
		this.shareParams = shareParams;
		// content belongs to the params of an earlier share() call; these params keep their own text.
		content = null;
	}
 
	/**
	 * All other fields are empty, so the result is a SHARE_IMAGE with an image url or path, no
	 * text and no link, and content becomes the empty string.
	 */
	public ShareParams share(String imageurl) {
		return share("", "", "", imageurl, null);
	}

	/**
	 * A null or empty url (a page's share without a link) keeps the image or text type chosen
	 * above, and a url starting with "http:" or "https:" overrides it with SHARE_WEBPAGE.
	 */
	public ShareParams share(String title, String url, String pyqTitle,
			String imageurl, Bitmap bitmap) {
		ShareParams params = new ShareParams();
		if (!TextUtils.isEmpty(title)){
			params.setTitle(title); 
		} 
		if (!TextUtils.isEmpty(imageurl)) {
			params.setShareType(Platform.SHARE_IMAGE);
			if (imageurl.startsWith("http:") || imageurl.startsWith("https:")) {
				params.setImageUrl(imageurl);
			} else {
				params.setImagePath(imageurl);
			}

		} else if (bitmap != null) {
			params.setShareType(Platform.SHARE_IMAGE);
			params.setImageData(bitmap);
		} else {
			params.setShareType(Platform.SHARE_TEXT);
		}

		// An empty pyqTitle also empties content, so addUrlState uses no text from an earlier call.
		content = pyqTitle;
		if (!TextUtils.isEmpty(pyqTitle)) {
			params.setText(pyqTitle);
		}

		if (url != null && (url.startsWith("http:") || url.startsWith("https:"))) {
			params.setUrl(url);
			params.setTitleUrl(url);
			params.setShareType(Platform.SHARE_WEBPAGE);
		}
		shareParams = params;
		return shareParams;
	}

	private void addUrlState(String plat) {
		if(shareParams == null){
			return ;
		}
		String url = shareParams.getUrl();
		if(TextUtils.isEmpty(url)){
			return ;
		}
		if (plat.equals(Wechat.NAME)) {
			url = url + "&state=1";
			if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(contentSuffix)) {
				shareParams.setText(content + contentSuffix);
			}
		} else if (plat.equals(Facebook.NAME)) {
			url = url + "&state=5";
			if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(contentSuffix)) {
				shareParams.setText(content + contentSuffix);
			}
		}
		shareParams.setUrl(url);
	}
 
	/**
	 * Each result becomes a Message: what 0 is an error, 1 a cancel and 2 a completion, with the
	 * action in arg1 and the platform in obj. An error's throwable goes into the data Bundle under
	 * "throwable".
	 */
	PlatformActionListener actionListener = new PlatformActionListener() {

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
			Message message = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.putSerializable("throwable", throwable);
			message.arg1 = action;
			message.what = 0;
			message.obj = platform;
			message.setData(bundle);
			handler.sendMessage(message);
		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			// The result map is not sent on; the handler passes null as res.
			Message message = Message.obtain();
			message.arg1 = action;
			message.what = 2;
			message.obj = platform;
			handler.sendMessage(message);
		}

		@Override
		public void onCancel(Platform platform, int action) {
			Message message = Message.obtain();
			message.arg1 = action;
			message.what = 1;
			message.obj = platform;
			handler.sendMessage(message);
		}
	};

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Bound to the main looper, so the outside listener always runs on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Platform platform = (Platform) msg.obj;
			int action = msg.arg1;
			Bundle bundle = msg.getData();
			Throwable throwable = null;
			if (bundle != null) {
				// For cancel and completion messages no Bundle was set, so getData gives an empty
				// one and throwable stays null.
				throwable = (Throwable) bundle.getSerializable("throwable");
			}
			switch (msg.what) {
			case 0:
				if (listener != null){
					listener.onError(platform, action, throwable);
				}
				break;
			case 1:
				if (listener != null){
					listener.onCancel(platform, action);
				}
				break;
			case 2:
				if (listener != null) {
					listener.onComplete(platform, action, null);
				}
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Outside listener for share results. It may be null, and each case in the handler checks it.
	 */
	private PlatformActionListener listener;


	public void setShowCashDialog(boolean has){
		showCashDialog = has;
	}

	/**
	 * An invalid Wechat or WechatMoments client only produces a toast, and the share still goes
	 * ahead. The listener is set before share() so every result reaches the handler.
	 */
	private void shareToPlatform(String platfrom) {
		Platform p = ShareSDK.getPlatform(platfrom);
		p.SSOSetting(true);
		if(shareParams == null){
			return ;
		}
		if (!p.isClientValid() && (Wechat.NAME.equals(platfrom) || WechatMoments.NAME.equals(platfrom))) {
			Toast.makeText(cxt,cxt.getString(R.string.wechat_client_inavailable), Toast.LENGTH_SHORT).show();
		}
		p.setPlatformActionListener(actionListener);
        // WhatsApp gets the url appended after two spaces: text "Hi" with url "u" becomes "Hi  u".
        // A null text gives "u". Because shareParams is reused, each repeated WhatsApp share
        // appends the url again.
        String shareText = shareParams.getText();
        if(platfrom.equals(WhatsApp.NAME)){
            shareParams.setText(joinNonEmpty(shareText, shareParams.getUrl()));
        }else if(platfrom.equals(WhatsApp.NAME) || platfrom.equals(Twitter.NAME)){
            // For Twitter the title, text and url are joined: title "T", text "Hi" and url "u"
            // give "T  Hi  u".
            shareParams.setText(joinNonEmpty(shareParams.getTitle(), shareText, shareParams.getUrl()));
        }else {
            shareParams.setText(shareText);
        }

        p.share(shareParams);
	}

	/**
	 * Joins the non-empty parts with two spaces, so a missing title, text or url adds no "null".
	 */
	private static String joinNonEmpty(String... parts) {
		// For example, ("", "Hi", null) gives "Hi", and all-empty parts give "".
		StringBuilder text = new StringBuilder();
		for (String part : parts) {
			if (!TextUtils.isEmpty(part)) {
				text.append(text.length() > 0 ? "  " : "").append(part);
			}
		}
		return text.toString();
	}

	/**
	 * At share time, copies fields from the captured shareParams onto the params of each target
	 * platform, matched by platform name. Names that are not listed keep the default content, and
	 * the "QZone" branch changes nothing.
	 */
	private void customizeShareContent(OnekeyShare oneKeyShare, final ShareParams shareParams) {
        oneKeyShare.disableSSOWhenAuthorize();
		oneKeyShare.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, ShareParams paramsToShare) {
				final String title = shareParams.getTitle();
				final String url = shareParams.getUrl();
				final String content = shareParams.getText();
				final String imageUrl = shareParams.getImageUrl();

				if ("SinaWeibo".equals(platform.getName())) {
					paramsToShare.setText(content);
					paramsToShare.setImageUrl(imageUrl);
				}else if (Wechat.NAME.equals(platform.getName())||WechatMoments.NAME.equals(platform.getName()) || "Alipay".equals(platform.getName())) {
					paramsToShare.setTitle(title);
					paramsToShare.setUrl(url);
                    paramsToShare.setText(content);
					paramsToShare.setImageUrl(imageUrl);
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
				} else if ("QQ".equals(platform.getName())) {
					paramsToShare.setText(content);
					paramsToShare.setTitleUrl(shareParams.getTitleUrl());
				} else if(Facebook.NAME.equals(platform.getName())) {
					paramsToShare.setText(content);
					paramsToShare.setImageUrl(imageUrl);
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
				} else if ("QZone".equals(platform.getName())) {
				}
			}
		});

	}

	/**
	 * Opens the one-key share UI in non-silent mode for the given platform.
	 */
	private void showShare(String plat) {
		showShare(false, plat);
	}

	/**
	 * 一键分享，个人和微博一样，微信需要重写.
	 */
	private void showShare(boolean silent, String platform) {
		// Builds an OnekeyShare from shareParams. Image path and image url are only set when
		// non-empty. The callback is actionListener, so results go through the same handler as
		// direct shares.
		if(shareParams == null){
			return ;
		}
		OnekeyShare oks = new OnekeyShare();
		oks.setFilePath(shareParams.getFilePath());
		oks.setTitle(shareParams.getTitle());
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl(shareParams.getTitleUrl());

		oks.setUrl(shareParams.getUrl());

		oks.setMusicUrl(shareParams.getMusicUrl());
		oks.setText(shareParams.getText());
		if (!TextUtils.isEmpty(shareParams.getImagePath())) {
			oks.setImagePath(shareParams.getImagePath());
		}
		if (!TextUtils.isEmpty(shareParams.getImageUrl())) {
			oks.setImageUrl(shareParams.getImageUrl());
		}
		oks.setComment(shareParams.getComment());

		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}
		if (Facebook.NAME.equals(platform)) {
			// createInstance must be called before CookieSyncManager.getInstance, which is used to
			// sync the cookie removal.
			CookieSyncManager.createInstance(cxt);
			CookieManager.getInstance().removeAllCookie();
			CookieSyncManager.getInstance().sync();
		}
        oks.disableSSOWhenAuthorize();
		oks.setCallback(actionListener);
		customizeShareContent(oks, shareParams);

		oks.show(cxt);
	}

	/**
	 * Scans the installed packages and returns on the first match; if there is none it shows a
	 * toast and returns false.
	 */
	private boolean isWXInstall(Context mContext) {
		PackageManager pManager = mContext.getPackageManager();
		List<PackageInfo> paklist = pManager.getInstalledPackages(0);
		List<String> packageNamelist = new ArrayList<>();
		if (paklist != null) {
			for (int i = 0; i < paklist.size(); i++) {
				String type = paklist.get(i).packageName;
				if (type.equals("com.tencent.mm")) {
					return true;
				}
			}
		}
		Toast.makeText(mContext, mContext.getResources().getString(R.string
				.wechat_client_inavailable), Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * 设置屏幕背景透明效果
	 * 
	 * @param bgAlpha
	 */
	private void backgroundAlpha(float bgAlpha) {
		// Sets the alpha of the whole activity window, from 0 (transparent) to 1 (opaque), and
		// adds the dim-behind flag.
		WindowManager.LayoutParams lp = cxt.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		cxt.getWindow().setAttributes(lp);
		cxt.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}


	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	/**
	 * Callbacks for the popup's buttons: cancel must be implemented, and onItemClick is optional.
	 * onItemClick gets a null shareParam if no params were set before the tap.
	 */
	public abstract static class OnClickListener{
		public abstract void cancel(View v);
		public void onItemClick(Platform platform,ShareParams shareParam){

		}
	}

	/**
	 * Holds the text and icon views of one share_recycleritem row so that binding does not look
	 * them up again.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder{

		public ViewHolder(View itemView) {
			super(itemView);
			mTextView = (TextView) itemView.findViewById(R.id.sharetxt);
			mImageView= (ImageView) itemView.findViewById(R.id.shareimg);
		}
		public TextView mTextView;
		public ImageView mImageView;
	}

	/**
	 * Applied to the text on the next Wechat or Facebook tap, not to params that were already
	 * built.
	 */
	public void setContentSuffix(String contentSuffix) {
		this.contentSuffix = contentSuffix;
	}
}
