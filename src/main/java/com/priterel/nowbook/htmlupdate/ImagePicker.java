/*
 * Lets the user take a photo or pick one from the gallery, and reports the resulting file path to
 * a Java callback and to WebView file chooser callbacks. setCallback stores the callback and at
 * once shows a two-option popup. Each option starts an Activity for result, and the host Activity
 * must forward its onActivityResult to handleActivityResult, which turns the result into a notify
 * call. Each notify method reaches every receiver that is set: the PickerCallback gets the path or
 * message, and the Uri callbacks get a file Uri or null. cameraFilePath is the only state carried
 * from starting the camera to reading its result.
 */
package com.priterel.nowbook.htmlupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.webkit.ValueCallback;

import com.priterel.nowbook.imageconfig.BasicConfig;
import com.priterel.nowbook.utils.CameraPermissionUtils;
import com.priterel.nowbook.utils.LogUtils;
import com.priterel.nowbook.utils.ToastUtils;
import com.priterel.nowbook.view.ButtonItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePicker {

	private static final String TAG = "ImagePicker";
	private Activity activity;
	private String cameraFilePath;

	public static final int TAKE_PHOTO_REQUEST_CODE = 300;
	public static final int PICK_IMAGE_FROM_ALBUM_REQUEST_CODE = 301;

	private static final Handler mainHandler = new Handler();

	public interface PickerCallback {
		void onSuccess(String path);

		void onCancel();

		void onFail(String message);
	}

	// 选择图片时，html将返回值通过setUriCallback/setUriArrayCallback传给此处
	ValueCallback<Uri> uriCallback;
	ValueCallback<Uri[]> multiUriCallback;
	PickerCallback callback;

	public ImagePicker(Activity activity) {
		this.activity = activity;
	}

	public void setUriCallback(ValueCallback<Uri> uriCallback) {
		this.uriCallback = uriCallback;
	}

	public void setUriArrayCallback(ValueCallback<Uri[]> callback) {
		multiUriCallback = callback;
	}

	public void notifySuccess(String path) {
		if (callback != null) {
			callback.onSuccess(path);
		}
		if (uriCallback != null) {
			uriCallback.onReceiveValue(Uri.fromFile(new File(path)));
		}
		if (multiUriCallback != null) {
			multiUriCallback.onReceiveValue(new Uri[] { Uri.fromFile(new File(path)) });
		}
	}

	public void notifyFail(String message) {
		if (callback != null) {
			callback.onFail(message);
		}
		if (uriCallback != null) {
			// Passing null tells the WebView file chooser that no file was chosen.
			uriCallback.onReceiveValue(null);
		}
		if (multiUriCallback != null) {
			multiUriCallback.onReceiveValue(null);
		}
	}

	public void notifyCancel() {
		if (callback != null) {
			callback.onCancel();
		}
		if (uriCallback != null) {
			uriCallback.onReceiveValue(null);
		}
		if (multiUriCallback != null) {
			multiUriCallback.onReceiveValue(null);
		}
	}

	public void setCallback(PickerCallback callback) {
		// Setting the callback is also what opens the chooser, so each call shows a new popup and
		// replaces the stored callback.
		this.callback = callback;

		DialogManager dialogManager = new DialogManager(activity);
		List<ButtonItem> buttonItems = new ArrayList<ButtonItem>();
		ButtonItem buttonItem = new ButtonItem("拍照", new ButtonItem.OnClickListener() {
			@Override
			public void onClick() {
				takePhoto(activity);

			}
		});
		ButtonItem buttonItem2 = new ButtonItem("从相册选择", new ButtonItem.OnClickListener() {
			@Override
			public void onClick() {
				pickFromAlbum(activity);
			}
		});
		buttonItems.add(buttonItem);
		buttonItems.add(buttonItem2);
		// The right-hand cancel button reports a cancel to every receiver through notifyCancel.
		dialogManager.showCommonPopup(buttonItems, "取消", new ButtonItem.OnClickListener() {
			@Override
			public void onClick() {
				notifyCancel();
			}
		});
	}

	/**
	 * 
	 * 调用相机拍照照片，并不意味着成功
	 * 
	 * @param activity
	 */
	private void takePhoto(Activity activity) {
		LogUtils.logInfo(TAG, "拍照");
		// When the permission call returns false, no camera is started and no receiver is told
		// anything at this point.
		if (CameraPermissionUtils.requestCameraPermission(activity)) {
			try {
				Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 创建跳转相机页面的图片存放文件路径
				long currentTime = System.currentTimeMillis();
				// The path, "<imageDir>/<current millis>.jpg", is kept in a field so
				// handleActivityResult can report it. A second photo started before the result
				// overwrites it.
				cameraFilePath = BasicConfig.getInstance().getImageDir() + File.separator + currentTime + ".jpg";
				File photoFile = new File(cameraFilePath);
				// With EXTRA_OUTPUT the camera app writes the full image to this Uri instead of
				// returning a thumbnail in the result.
				takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(activity, photoFile));
				activity.startActivityForResult(takePhotoIntent, TAKE_PHOTO_REQUEST_CODE);
			} catch (Exception e) {
				// Any exception while building or launching the intent is shown as a centred toast
				// and reported as a failure.
				String error = "打开相机失败";
				ToastUtils.showCenteredMessage(error);
				notifyFail(error);
				return;
			}

		}
	}

	/**
	 * 
	 * 从相册选择图片，并不意味着成功
	 * 
	 * @param activity
	 */
	private void pickFromAlbum(Activity activity) {
		try {
			Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// 请求码需与handleActivityResult()中的请求码一致
			activity.startActivityForResult(pickIntent, PICK_IMAGE_FROM_ALBUM_REQUEST_CODE);
		} catch (Exception e) {
			String error = "选取相册失败";
			ToastUtils.showCenteredMessage(error);
			notifyFail(error);
		}
	}

	private static Uri getFileUri(Context context, File file) {
		Uri uri;
		if (context == null || file == null) {
			throw new NullPointerException();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(context.getApplicationContext(), "com.priterel.nowbook.fileProvider", file);
		} else {
			uri = Uri.fromFile(file);
		}
		return uri;
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.logInfo(TAG, "resultCode : " + resultCode);
		// Any result other than RESULT_OK, including a user cancel, is reported as a
		// failure with an empty message and counted as handled.
		if (resultCode != Activity.RESULT_OK) {
			notifyFail("");
			return true;
		}
		// 判断sd卡是否挂载
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			LogUtils.logInfo(TAG, "SD card is not readable/writable now.");
			return false;
		}
		if (requestCode == TAKE_PHOTO_REQUEST_CODE) {
			// The photo path is the one saved when the camera was started; this code does not
			// check that the file exists.
			notifySuccess(cameraFilePath);
			return true;
		} else if (requestCode == PICK_IMAGE_FROM_ALBUM_REQUEST_CODE) {
			Cursor cursor = null;
			// The picked item comes back as a content Uri, which is resolved to a file path
			// through the DATA column.
			Uri uri = data.getData();
			try {
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				// 从data中获取被选中图片的路径
				cursor = activity.getContentResolver().query(uri, filePathColumn, null, null, null);
				if (cursor != null) {
					// Only the first row is read. If the column is missing, getColumnIndex gives
					// -1, getString throws, and the catch below reports the failure.
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picPath = cursor.getString(columnIndex);
					LogUtils.logInfo(TAG, "path---->" + picPath);
					notifySuccess(picPath);
					return true;
				}
				String error = "该图片无法被选择";
				ToastUtils.showCenteredMessage(error);
				notifyFail(error);
				return true;
			} catch (Exception e) {
				String error = "相片选择出错";
				ToastUtils.showCenteredMessage(error);
				notifyFail(error);
				return true;
			} finally {
				// 还要关闭cursor
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		// Other request codes are counted as handled without notifying anyone.
		return true;
	}
}
