/*
 * Starts the app's screens. Each helper builds an Intent for one activity, attaches extras under
 * fixed string keys, and most pass it to startActivitySlideRight or startActivitySlideUp, which
 * start it with custom enter and exit animations. dispatchIntent maps a numeric link type to one
 * of the page helpers. One key can carry different types per target: EXTRA_PARAM1 holds a String
 * for MainActivity but an int for WebActivity, and EXTRA_PARAM3 holds an int for MainActivity but
 * a boolean elsewhere.
 */
package com.priterel.nowbook.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;

import com.priterel.nowbook.Activity.BlankActivity;
import com.priterel.nowbook.Activity.CaptureActivity;
import com.priterel.nowbook.Activity.GalleryDisplayActivity;
import com.priterel.nowbook.Activity.MainActivity;
import com.priterel.nowbook.Activity.MusicNowingActivity;
import com.priterel.nowbook.Activity.ScanWebActivity;
import com.priterel.nowbook.Activity.WebActivity;
import com.priterel.nowbook.R;
import com.priterel.nowbook.listener.QRCodeListener;
import com.priterel.nowbook.model.LogoBean;

public class IntentUtil
{
	/**向左滑出*/
	public static void startActivityPushLeft(Context context,Class<?> cls)  
    {
        // context must be an Activity, because the cast for overridePendingTransition throws
        // ClassCastException otherwise.
        Intent intent = new Intent(context, cls);
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

	/**显示首页*/
	public static void startMainActivity(Activity activity)
	{
		// Passes a null URL, which stores a null String under EXTRA_PARAM1.
		startMainActivityWithUrl(activity, null);
	}

	public static void startMainActivityWithUrl(Activity activity,String url)
	{
		Intent intent = new Intent(activity, MainActivity.class);
		intent.putExtra("EXTRA_PARAM1", url);
		startActivitySlideRight(activity, intent);
	}

	public static void startMainActivityAt(Activity activity,int position)
	{
		Intent intent = new Intent(activity, MainActivity.class);
		intent.putExtra("EXTRA_PARAM3", position);
		startActivitySlideRight(activity, intent);
	}
	/**显示首页*/
	public static void startMainActivityWithParams(Activity activity,int position,String paramStr)
	{
		Intent intent = new Intent(activity, MainActivity.class);
		intent.putExtra("EXTRA_PARAM1", paramStr);
		intent.putExtra("EXTRA_PARAM2", position);
		startActivitySlideRight(activity, intent);
	}
	/**
	 * pc端扫一扫
	 * @param activity
	 * @param qrCodeListener
	 */
	public static void startCaptureActivity(Activity activity,QRCodeListener qrCodeListener)
	{
		CaptureActivity.start(activity, qrCodeListener);
	}
	/**显示图片预览*/
	public static void startGallery(Context context,LogoBean[] bean, int position)
	{
		// from defaults to 0.
		startGalleryFrom(context,bean, position,0);
	}
	/**显示图片预览*/
	public static void startGalleryFrom(Context context,LogoBean[] bean, int position,int from)
	{
		Intent intentGallery = new Intent(context,GalleryDisplayActivity.class);
		// The whole array travels inside the Intent, so a large list makes a large Intent. A
		// failure to start is caught in startActivitySlideRight and only logged.
		intentGallery.putExtra("LOGO_LIST", bean);
		intentGallery.putExtra("LOGO_POSITION", position);
		intentGallery.putExtra("key_logo_from",from);
		startActivitySlideRight(context,intentGallery);
	}

	/**打开网页*/
	public static void openWebPage(Activity activity,String url)
	{
		openWebPageWithType(activity, url,0);
	}
	/**根据网页类型跳转*/
	public static void openWebPageWithType(Activity activity, String url, int type)
	{
		Intent intent = new Intent();
		intent.setClass(activity, WebActivity.class);
		intent.putExtra("weburl", url);
		intent.putExtra("EXTRA_PARAM1", type);
		startActivitySlideRight(activity,intent);
	}


	/**打开网页*/
	public static void openNewWebPage(Activity activity,String url)
	{
		openNewWebPageWithType(activity, url,0);
	}
	/**根据网页类型跳转*/
	public static void openNewWebPageWithType(Activity activity, String url, int type)
	{
		Intent intent = new Intent();
		intent.setClass(activity, WebActivity.class);
		// Differs from openWebPageWithType only in the key of the URL extra, "web_new_url" instead
		// of "weburl".
		intent.putExtra("web_new_url", url);
		intent.putExtra("EXTRA_PARAM1", type);
		startActivitySlideRight(activity,intent);
	}

	/**二维码扫描html，加载网页*/
	public static void openScanWeb(Activity activity,String url)
	{
		Intent intent = new Intent();
		intent.setClass(activity, ScanWebActivity.class);
		intent.putExtra("weburl", url);
		startActivitySlideRight(activity,intent);
	}

	/**音乐封面展示页面*/
	public static void openMusicNowing(Activity activity,String url,boolean returnedFromPage)
	{
		Intent intent = new Intent();
		intent.setClass(activity, MusicNowingActivity.class);
		intent.putExtra("weburl", url);
		intent.putExtra("EXTRA_PARAM3",returnedFromPage);
		startActivitySlideUp(activity,intent);
	}
	/**启动内带非物理返回键的WEBVIEW页*/
	public static void openBlankPage(Activity activity,String url)
	{

		Intent intent = new Intent();
		intent.setClass(activity, BlankActivity.class);
		intent.putExtra("weburl", url);
		// Starts with the platform default transition instead of one of the custom animations.
		activity.startActivity(intent);
	}

	/**启动内带非物理返回键的WEBVIEW页*/
	public static void openBlankPageWithFlag(Activity activity,String url,boolean returnedFromPage)
	{

		Intent intent = new Intent();
		intent.setClass(activity, BlankActivity.class);
		intent.putExtra("weburl", url);
		intent.putExtra("EXTRA_PARAM3",returnedFromPage);
		activity.startActivity(intent);
	}

	/**根据参数打开对应的页面*/
	public static void dispatchIntent(Activity activity,String url,int type)
	{
		// An empty URL or type -1 does nothing. Types 0 to 3 pick a page as below, and any other
		// type is logged but starts nothing. Example: type 2 opens WebActivity with EXTRA_PARAM1
		// set to 1.
		if(TextUtils.isEmpty(url)||type==-1)
		{
			return ;
		}
		LogUtils.logInfo("IntentUtil","dispatchIntent after link "+ url);

		switch (type)
		{
			case 0:
				openWebPage(activity, url);
				break;
			case 1:
				openBlankPage(activity, url);
				break;
			case 2:
				openWebPageWithType(activity, url,1);
				break;
			case 3:
				openScanWeb(activity, url);
				break;
		}
	}
	/**向右滑出*/
	public static void startActivitySlideRight(Context context,Intent intent)
	{

		// The Activity cast happens inside the try, so a non-Activity context or any other
		// Throwable from the start is caught and logged, and the caller gets no sign that nothing
		// opened.
		ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(context,
		R.anim.slide_in_from_right,
		R.anim.slide_out_from_left);

		try
		{
			ActivityCompat.startActivity((Activity)context, intent, options.toBundle());
		}catch(Throwable e)
		{
			LogUtils.logError("IntentUtil","[mlee][start activity exception] parcel data too large!"+e);
		}
	}
	/**向上滑出*/
	public static void startActivitySlideUp(Context context,Intent intent)
	{

		// Same as startActivitySlideRight, but with the bottom push animations.
		ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(context,
		R.anim.push_bottom_in,
		R.anim.push_bottom_out);

		try
		{
			ActivityCompat.startActivity((Activity)context, intent, options.toBundle());
		}catch(Throwable e)
		{
			LogUtils.logError("IntentUtil","[mlee][start activity exception] parcel data too large!"+e);
		}

	}
}
