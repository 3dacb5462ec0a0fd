/*
 * Tests sharing, Google sign-in, three payment paths, FCM push and the login broadcast, each
 * mostly started from the "native" bridge as a page would call it. Answers are read from the
 * WebView's last javascript:<callback>('<payload>') URL, and where JSON is needed the payload is
 * taken from between the first and last single quote. bridge() starts a new MainActivity and sets
 * the shared fields main and web, so each test calls it once before anything reads them. payAnswer
 * loads about:blank after reading, so a later wait does not match the same answer again.
 */
package com.priterel.nowbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.messaging.RemoteMessage;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.priterel.nowbook.Activity.MainActivity;
import com.priterel.nowbook.Activity.SplashActivity;
import com.priterel.nowbook.Activity.WebActivity;
import com.priterel.nowbook.js.JavaScriptInterface;
import com.priterel.nowbook.model.PayBean;
import com.priterel.nowbook.push.MyFCMService;
import com.priterel.nowbook.utils.JsonUtil;
import com.priterel.nowbook.view.SharePopWindow;
import com.priterel.nowbook.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Share, Google sign-in, PayPal, WeChat Pay, Alipay and push, each from a tab's bridge as the page calls it. */
public class ShareLoginPayPushTest extends AppTestBase {
    /**
     * Price "2.50" times quantity 2 is the "5.00" amount the paid test expects; "o42" is the order
     * id payPal checks.
     */
    private static final String PAY = "{\"type\":\"PayPal\",\"payPal\":{\"name\":\"Book\",\"currency\":\"HKD\","
            + "\"price\":\"2.50\",\"quantity\":2,\"Sku\":\"b1\",\"orderId\":\"o42\"}}";
    private MainActivity main;
    private WebView web;

    private JavaScriptInterface bridge() {
        // Replaces main and web on every call, so helpers that read them must run after this.
        main = startMain();
        web = main.getCurrentWebFragment().getWebView();
        return (JavaScriptInterface) shadowOf(web).getJavascriptInterface("native");
    }

    /** Shares the page's title, text and link through the popup's item for that platform; returns the page's answer. */
    private String share(String platform) {
        // The link points at the test server given by base.
        bridge().shareInClient("{\"title\":\"A book\",\"text\":\"Read it\",\"url\":\"" + base + "/book?id=7\"}");
        idle(0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView list = find(popup.getContentView(), RecyclerView.class).get(0);
        // The loop does not stop at the first match: the parent row of every label that matches is
        // clicked.
        for (TextView label : find(list, TextView.class)) {
            if (platform.contentEquals(label.getText())) {
                ((View) label.getParent()).performClick();
            }
        }
        // Only the callback name is waited for; the returned string carries the result code.
        waitFor(() -> loadedUrl(web).startsWith("javascript:shareInClientResult"));
        return loadedUrl(web);
    }

    @Test
    public void sharesTitleTextAndLinkToTheChosenPlatform() {
        // '0' is returned when sharing to Facebook goes through.
        assertEquals("javascript:shareInClientResult('0')", share("Facebook"));
    }

    @Test
    public void weChatWithoutItsAppSaysNotInstalled() {
        // '1' is returned, along with the toast, when WeChat is not installed.
        assertEquals("javascript:shareInClientResult('1')", share("WeChat"));
        assertEquals("WeChat is not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void googleSignInAnswersWithTheUsersNameAndId() throws Exception {
        bridge().authentication("Google");
        ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        // The sign-in is expected to be started for result with request code 6.
        assertEquals(6, signIn.requestCode);
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "tok-1").putExtra(GoogleSignIn.EXTRA_ID, "u-17")
                .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Mei Lin").putExtra(GoogleSignIn.EXTRA_EMAIL, "mei@example.org"));
        waitFor(() -> loadedUrl(web).startsWith("javascript:authenticationResult"));
        String answer = loadedUrl(web);
        // The JSON sits between the first and last single quote of the callback URL.
        JSONObject result = new JSONObject(answer.substring(answer.indexOf('\'') + 1, answer.lastIndexOf('\'')));
        assertEquals("0", result.getString("result"));
        assertEquals("Mei Lin", result.getJSONObject("rawData").getString("userName"));
        // rawData carries the display name as userName and the account id as userId.
        assertEquals("u-17", result.getJSONObject("rawData").getString("userId"));
    }

    /** Runs payInClient to PayPal; the stand-in's own answer goes back unless paid, when the test answers paid. */
    private JSONObject payPal(boolean paid) throws Exception {
        bridge().payInClient(PAY);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The payment screen must be started with request code 7001.
        assertEquals(7001, started.requestCode);
        // Builds the payment activity from the very intent the app started, then reads back the
        // result code and data it set.
        Activity payPal = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup().get();
        int code = shadowOf(payPal).getResultCode();
        Intent data = shadowOf(payPal).getResultIntent();
        if (paid) {
            // The confirmation is built around the payment object the app itself put in the
            // intent, so the amount reported comes from the app's own request.
            PayPalPayment payment = (PayPalPayment) started.intent.getSerializableExtra(PaymentActivity.EXTRA_PAYMENT);
            code = Activity.RESULT_OK;
            data = new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION,
                    new PaymentConfirmation(payment, "PAY-9", "approved"));
        }
        // Delivers the outcome to the main activity as that request's result.
        shadowOf(main).receiveResult(started.intent, code, data);
        JSONObject result = payAnswer();
        // Each answer must carry the order id from PAY.
        assertEquals("o42", result.getString("orderId"));
        return result;
    }

    /** Waits for the page's next payInClientResult and returns it. */
    private JSONObject payAnswer() throws Exception {
        waitFor(() -> loadedUrl(web).startsWith("javascript:payInClientResult"));
        String answer = loadedUrl(web);
        // Clearing the loaded URL keeps a second payAnswer in the same test from returning this
        // answer.
        web.loadUrl("about:blank");
        return new JSONObject(answer.substring(answer.indexOf('\'') + 1, answer.lastIndexOf('\'')));
    }

    @Test
    public void payPalStandInAnswersUnpaid() throws Exception {
        // Without confirmation the page gets result "1".
        assertEquals("1", payPal(false).getString("result"));
    }

    @Test
    public void weChatPayIsRefusedWithoutWeChatAndItsCancelReachesThePage() throws Exception {
        bridge().payInClient("{\"type\":\"Wechat\",\"payPal\":{\"orderId\":\"o43\",\"partnerid\":\"p1\","
                + "\"prepayid\":\"wx-1\",\"package\":\"Sign=WXPay\",\"noncestr\":\"n1\",\"timestamp\":\"1516787880\",\"sign\":\"s1\"}}");
        JSONObject refused = payAnswer();
        // Refusal gives result "2", with the reason as plain text in rawData.
        assertEquals("2", refused.getString("result"));
        assertEquals("WeChat is not installed", refused.getString("rawData"));

        // WeChat hands the cancelled payment to the activity that its SDK names
        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        cancelled.prepayId = "wx-1";
        Bundle extras = new Bundle();
        // The response is written to a bundle the way the WeChat SDK passes it; the token key is
        // added alongside.
        cancelled.toBundle(extras);
        extras.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.priterel.nowbook";
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = extras;
        // send returns true once it has started the target activity, which the application shadow
        // records.
        assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), args));
        Intent fromWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The entry activity handles the response and finishes at once.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat).setup().get().isFinishing());
        JSONObject result = payAnswer();
        assertEquals("1", result.getString("result"));
        // The answer carries order id o43 from the original request, although the response only
        // named the prepay id.
        assertEquals("o43", result.getString("orderId"));
    }

    @Test
    public void alipayStandInAnswersCancelledWithItsResult() throws Exception {
        bridge().payInClient("{\"type\":\"Alipay\",\"payPal\":{\"orderId\":\"o44\",\"order\":\"app_id=2021&biz_content=%7B%7D&sign=x\"}}");
        JSONObject result = payAnswer();
        assertEquals("1", result.getString("result"));
        assertEquals("o44", result.getString("orderId"));
        // rawData is the Alipay result as a JSON object, and its resultStatus is passed through
        // unchanged.
        assertEquals("6001", result.getJSONObject("rawData").getString("resultStatus"));
    }

    @Test
    public void paidPayPalAnswersSuccess() throws Exception {
        JSONObject result = payPal(true);
        assertEquals("0", result.getString("result"));
        // 2.50 × 2 gives the "5.00" amount.
        assertEquals("5.00", result.getJSONObject("rawData").getJSONObject("payment").getString("amount"));
    }

    @Test
    public void pushWithTypeAndUrlOpensThatPage() {
        Map<String, String> data = new HashMap<>();
        data.put("type", "0");
        // urlWithParams is itself a JSON string with a url field.
        data.put("urlWithParams", "{\"url\":\"" + base + "/news/5.html\"}");
        MyFCMService service = Robolectric.buildService(MyFCMService.class).create().get();
        // Calls the service's handler directly with a message that has data, a title and a body.
        service.onMessageReceived(new RemoteMessage("sender", data, "New chapter", "Chapter 5 is out"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("New chapter", shadowOf(shown.get(0)).getContentTitle().toString());
        // The notification's pending intent is unwrapped to the intent it would start.
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        WebActivity page = Robolectric.buildActivity(WebActivity.class, open).setup().get();
        WebView pageWeb = find(page.findViewById(android.R.id.content), WebView.class).get(0);
        // Opening the page from that intent must load the pushed URL.
        waitFor(() -> (base + "/news/5.html").equals(loadedUrl(pageWeb)));
    }

    @Test
    public void newPushTokenIsSentToTheBackend() {
        Robolectric.buildService(MyFCMService.class).create().get().onNewToken("fcm-token-3");
        // backend records submitted forms; the first one must carry the token as openId.
        waitFor(() -> !backend.getForms().isEmpty());
        assertEquals("fcm-token-3", backend.getForms().get(0).get("openId"));
    }

    @Test
    public void twitterShareWithoutTitleTextOrLinkSendsNoNull() {
        JavaScriptInterface page = bridge();
        String link = base + "/book?id=7";
        // Two present fields are joined by two spaces, and a missing one is left out without
        // writing null.
        assertEquals("Read it  " + link, shareText(page, "Twitter", "{\"text\":\"Read it\",\"url\":\"" + link + "\"}"));
        assertEquals("A book  " + link, shareText(page, "Twitter", "{\"title\":\"A book\",\"url\":\"" + link + "\"}"));
        assertEquals("A book  Read it", shareText(page, "Twitter", "{\"title\":\"A book\",\"text\":\"Read it\"}"));
    }

    /** The text the popup's item for that platform sends, for a page's shareInClient params. */
    private String shareText(JavaScriptInterface page, String platform, String params) {
        page.shareInClient(params);
        idle(0);
        // Cast to SharePopWindow so the listener can be replaced.
        SharePopWindow popup = (SharePopWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        List<ShareParams> chosen = new ArrayList<>();
        // The replacement listener records the ShareParams instead of sharing.
        popup.setOnClickListener(new SharePopWindow.OnClickListener() {
            @Override public void cancel(View v) { }
            @Override public void onItemClick(Platform p, ShareParams params) { chosen.add(params); }
        });
        for (TextView label : find(popup.getContentView(), TextView.class)) {
            if (platform.contentEquals(label.getText())) {
                ((View) label.getParent()).performClick();
            }
        }
        // get(0) throws when no row matched the platform's label.
        return chosen.get(0).getText();
    }

    @Test
    public void payBeanWithItsPayPalPartTravelsInAnIntent() {
        Parcel parcel = Parcel.obtain();
        // Sends the bean parsed from PAY through a parcel as a Serializable extra.
        new Intent().putExtra("pay", JsonUtil.fromJson(PAY, PayBean.class)).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        PayBean back = (PayBean) Intent.CREATOR.createFromParcel(parcel).getSerializableExtra("pay");
        // The nested PayPal part survives the round trip.
        assertEquals("o42", back.payPal.orderId);
    }

    @Test
    public void pushWithAnUnknownTypeOpensTheApp() {
        Map<String, String> data = new HashMap<>();
        // Type "7" is not one the test expects to open a page.
        data.put("type", "7");
        data.put("urlWithParams", "{\"url\":\"" + base + "/news/5.html\"}");
        Robolectric.buildService(MyFCMService.class).create().get()
                .onMessageReceived(new RemoteMessage("sender", data, "New chapter", "Chapter 5 is out"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        // the app's entry screen: the splash, or the main screen once the app has started
        assertTrue(Arrays.asList(SplashActivity.class.getName(), MainActivity.class.getName())
                .contains(open.getComponent().getClassName()));
    }

    @Test
    public void loginInfoReachesThePageOfTheScreenShownAfterTheSplash() {
        // launch comes from the test base and starts the splash screen.
        ActivityController<SplashActivity> splash = launch(null, false);
        waitFor(splash.get()::isFinishing);
        // The splash is paused before the next screen is resolved, then stopped and destroyed.
        splash.pause();
        main = follow(splash.get(), MainActivity.class).get();
        splash.stop().destroy();
        web = main.getCurrentWebFragment().getWebView();
        ((JavaScriptInterface) shadowOf(web).getJavascriptInterface("native")).sendLoginInfoBC("{\"name\":\"Ann\"}");
        idle(0);
        // The JSON passed to sendLoginInfoBC reaches the page's authenticationResult unchanged.
        assertEquals("javascript:authenticationResult('{\"name\":\"Ann\"}')", loadedUrl(web));
    }
}
