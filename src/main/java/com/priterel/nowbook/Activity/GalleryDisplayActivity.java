/*
 * Shows a swipeable full-screen set of images and lets the user save one to the device. onCreate
 * reads the LOGO_LIST array and LOGO_POSITION from the intent. It closes with a toast when these
 * are missing or the position is out of range, and otherwise hands the image URLs to an
 * ImagePagerFragment. A tap on an image closes the screen. A long press opens a one-option dialog
 * that downloads the image into the app's image folder and then adds it to the media gallery.
 */
package com.priterel.nowbook.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.priterel.nowbook.R;
import com.priterel.nowbook.fragment.ImageDetailFragment;
import com.priterel.nowbook.fragment.ImagePagerFragment;
import com.priterel.nowbook.htmlupdate.DialogManager;
import com.priterel.nowbook.imageconfig.BasicConfig;
import com.priterel.nowbook.imageload.HttpManager;
import com.priterel.nowbook.listener.DownloadProgressListener;
import com.priterel.nowbook.model.HttpResult;
import com.priterel.nowbook.model.LogoBean;
import com.priterel.nowbook.utils.LogUtils;
import com.priterel.nowbook.utils.ToastUtils;
import com.priterel.nowbook.view.ButtonItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GalleryDisplayActivity extends BaseActivity {


    private ImagePagerFragment pagerFragment;

    /**
     * The images passed in, the index shown first, and the key_logo_from value, all read from the
     * intent.
     */
    LogoBean[] logos;
    int startPosition;
    int logoFrom;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_display);

        // The extra is read as Object[] and copied into a LogoBean[] below. Arrays.copyOf throws
        // ArrayStoreException if any element is not a LogoBean.
        Object[] temp = (Object[]) getIntent().getSerializableExtra("LOGO_LIST");
        if(temp == null){
            ToastUtils.showCenterToast("數據異常");
            finish();
            return;
        }
        this.logos = Arrays.copyOf(temp, temp.length, LogoBean[].class);
        startPosition = getIntent().getIntExtra("LOGO_POSITION",0);
        logoFrom = getIntent().getIntExtra("key_logo_from",0);
        // The start index must lie between 0 and length - 1. With three images, an index of 3 or
        // -1 closes the screen.
        if(logos == null || logos.length <= startPosition || startPosition < 0){
            ToastUtils.showCenterToast("數據異常");
            finish();
            return;
        }

        // Only the URLs go to the pager. Their order matches logos, so startPosition picks the
        // same image.
        ArrayList<String> urls = new ArrayList<>();

        for(LogoBean b:logos){
            urls.add(b.url);
        }

        showImagePager(urls, startPosition);
    }


    public void showImagePager(ArrayList<String> uris, int position) {
        pagerFragment = ImagePagerFragment.newInstance(uris, position);
        pagerFragment.setDetailListener(new ImageDetailFragment.ImageActionListener() {
            @Override
            public void onPhotoTap() {
                finish();
            }
            @Override
            public void onLongPress(String logoImg) {
                showSaveDialog(logoImg);
            }
        });
        // commitAllowingStateLoss lets the fragment be placed even after the state has been saved,
        // but the change can then be lost if the activity is recreated.
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_gallery_display, pagerFragment).commitAllowingStateLoss();
    }

    public void showSaveDialog(final String logoImg){
        DialogManager dialogManager = new DialogManager(this);
        List<ButtonItem> items = new ArrayList<>();
        items.add(new ButtonItem("保存到本地", new ButtonItem.OnClickListener() {

            @Override
            public void onClick() {

                //存放照片的文件夹
                File file = BasicConfig.getInstance().getImageDir();
                // A URL containing ".png" is saved as .png and every other URL as .jpg. The file
                // is named by the current time in milliseconds.
                String format = logoImg.contains(".png") ? ".png" : ".jpg";
                final File cropFile = new File(file,System.currentTimeMillis()+format);

                // The progress callback is empty, so no progress is shown.
                DownloadProgressListener listener = new DownloadProgressListener() {
                    @Override
                    public void update(long bytesRead, long contentLength, boolean done) {
                    }
                };

                HttpManager.getInstance().downloadFile(logoImg, cropFile.getAbsolutePath(), listener, new HttpResult<String>() {
                    @Override
                    public void onResponse(String msg) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed download leaves only a log entry; no toast is shown.
                        super.onError(e);
                        LogUtils.logInfo("LogoView","onError throwable : "+e);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        String tempUri = cropFile.getAbsolutePath();

                        // 保存图片到相册
                        String title = System.currentTimeMillis() + "down_load.jpg";
                        LogUtils.logInfo("LogoView","图片下载完成 path"+tempUri);

                        try {
                            // insertImage copies the file into the media store. A null result
                            // means the copy failed, and the toast then points to the downloaded
                            // path. The scan broadcast also asks the media scanner to index the
                            // file at its own path.
                            String result = MediaStore.Images.Media.insertImage(getContentResolver(), tempUri, title, "photo");
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri uri = Uri.fromFile(cropFile);
                            intent.setData(uri);
                            sendBroadcast(intent);// 发送广播通知更新数据库
                            if (null == result) {
                                ToastUtils.showCenterToast("圖片保存在" + tempUri);
                            } else {
                                ToastUtils.showCenterToast("圖片保存相冊成功");
                            }
                        } catch (Exception e) {
                            LogUtils.logError("LogoView", "保存到相册失败"+e.getMessage());
                            ToastUtils.showCenterToast("圖片保存在" + tempUri);
                        }
                    }

                });

            }
        }));
        dialogManager.showCommonPopup(items,"取消");
    }


}
