/*
 * Shared base for the app's screens. On creation it installs the crash handler, then either sends
 * the user to the splash screen or colours the status bar. Each activity result goes first to
 * PayManager and then to any ImagePicker stored in resultHandler. Permission results are passed to
 * JavaScriptInterface. onResume and onPause report the screen to MobclickAgent analytics.
 */
package com.priterel.nowbook.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.priterel.nowbook.MyApplication;
import com.priterel.nowbook.htmlupdate.AppConfig;
import com.priterel.nowbook.htmlupdate.ImagePicker;
import com.priterel.nowbook.js.JavaScriptInterface;
import com.priterel.nowbook.pay.PayManager;
import com.priterel.nowbook.utils.StatusBarUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Activity 基类
 */

public class BaseActivity extends AppCompatActivity {

    /**
     * Picker that receives onActivityResult calls. It is set and read through setResultHandler and
     * getResultHandler, and may stay null, in which case results reach only PayManager.
     */
    public ImagePicker resultHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.installCrashHandler();
        // A launch flag of -1 opens SplashActivity and finishes this screen. finish() does not
        // return early, so a subclass onCreate still runs its own code after super.onCreate
        // returns.
        if(AppConfig.getInstance().getLaunchFlag() == -1){
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }else {
            // White status bar with dark mode on.
            setStatusBar(this,true, Color.parseColor("#ffffff"));
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public void setStatusBar(Activity activity, boolean darkmode, int bacColor) {
        StatusBarUtils.setStatusBar(activity, darkmode, bacColor);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //支付回调
        PayManager.getInstance().onPayPalResult(requestCode,resultCode,data);
        if(getResultHandler() != null){
            getResultHandler().handleActivityResult(requestCode,resultCode,data);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        JavaScriptInterface.onRequestPermissionsResult(this, requestCode,permissions,grantResults);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public ImagePicker getResultHandler() {
        return resultHandler;
    }

    public void setResultHandler(ImagePicker resultHandler) {
        this.resultHandler = resultHandler;
    }
}
