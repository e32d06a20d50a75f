/*
 * Exercises the TSLPay module and the Alipay and WeChat pay adapters with no wallet app and no
 * network. Each test gets a new activity and a module made from the engine's registered class,
 * with its instance field set by hand. Module answers land in Rec callbacks, whose got lists
 * collect the values. Alipay answers from a background thread, so waitFor polls while running the
 * main looper. weChatAnswers imitates WeChat's reply by having the WeChat SDK start
 * WXPayEntryActivity with a PayResp carrying the given errCode.
 */
package com.lanrelor.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.lanrelor.drws_wlmqwjw.wxapi.WXPayEntryActivity;
import com.lanrelor.mrdc.teslacore.WeexPage.Rec;

import com.lanrelor.mrdc.teslacore.module.TSLModuleAdapterManager;
import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** "TSLPay" (TslPayModule.init at app start) and the pay adapters over the real Alipay and WeChat SDKs: no wallet app, no network, so unpaid. */
@RunWith(RobolectricTestRunner.class)
public class TslPayModuleTest {

    private Activity activity;
    private TslPayModule module;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The class comes from the engine's module registry, so "TSLPay" has to be registered
        // before the test runs; newInstance uses the no-argument constructor.
        module = (TslPayModule) WXSDKEngine.getModuleClass("TSLPay").newInstance();
        module.mWXSDKInstance = new WXSDKInstance(activity);
    }

    /**
     * Waits at most 600 rounds of 50 ms, about 30 seconds, and idles the main looper each round so
     * that callbacks posted to the main thread run. It then requires exactly one recorded answer.
     */
    static void waitFor(Rec rec) throws InterruptedException {
        for (int i = 0; i < 600 && rec.got.size() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, rec.got.size());
    }

    @Test
    public void alipayAnswersUnpaid() throws Exception {
        Rec success = new Rec(), fail = new Rec();
        // The "method" value selects the Alipay path; the order string goes to the Alipay SDK,
        // which cannot pay here.
        module.pay("{\"method\":\"PluginAliPayArrayArgu\",\"params\":{\"sign\":\"app_id=1&biz_content=%7B%7D&sign=x\"}}", success, fail);
        waitFor(fail);
        // The failure callback receives -1, and success is never called.
        assertEquals(-1, fail.got.get(0));
        assertEquals(0, success.got.size());
    }

    @Test
    public void alipayThroughTheAdapterAnswersUnpaidAndEndsItsThread() throws Exception {
        // A copy-on-write list is used because the pay thread adds entries while the test thread
        // reads the size.
        final List<Object> answers = new CopyOnWriteArrayList<>(); // the pay thread, then the status
        TSLModuleAdapterManager.getInstance().getTslAlipayAdapterInterface().aliPay(activity,
                "app_id=1&biz_content=%7B%7D&sign=x", new TSLCallAdapterInterface() {
                    public void success(Map<String, Object> result) { answers.add(Thread.currentThread()); }
                    public void success(String msg) { answers.add(Thread.currentThread()); }
                    // error(Map) adds two entries at once, the calling thread and the status, so
                    // one such answer satisfies the loop's size-two condition.
                    public void error(Map<String, Object> result) { answers.addAll(Arrays.asList(Thread.currentThread(), result.get("status"))); }
                    public void error(String msg) { answers.add(Thread.currentThread()); }
                });
        for (int i = 0; i < 600 && answers.size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(-1, answers.get(1));
        // The thread that delivered the answer must end within 5 seconds of the join.
        Thread payThread = (Thread) answers.get(0);
        payThread.join(5000);
        assertFalse(payThread.isAlive());
    }

    @Test
    public void loadingDialogDismissedBeforeItWasShown() {
        LoadingDialog dialog = new LoadingDialog(activity);
        // Dismissing a dialog that was never shown must not throw, and the dialog then reports
        // that it is not showing.
        dialog.dismiss();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void wechatPayWithoutWeChatFails() throws Exception {
        Rec success = new Rec(), fail = new Rec();
        // With no WeChat package installed, the failure arrives synchronously, so no waiting is
        // needed, and a toast is shown.
        module.pay("{\"method\":\"PluginWXPayArrayArgu\",\"params\":{\"appid\":\"wx0123456789abcdef\",\"prepayid\":\"p1\"}}", success, fail);
        assertEquals(-1, fail.got.get(0));
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());

        final List<String> answers = new ArrayList<>();
        // The adapter is called directly with empty JSON; its error(String) receives the same
        // message, prefixed with "wxPay:fail ".
        TSLModuleAdapterManager.getInstance().getTslWxpayAdapterInterface().wxPay(activity,
                new com.alibaba.fastjson.JSONObject(), new TSLCallAdapterInterface() {
                    public void success(Map<String, Object> result) { answers.add("ok"); }
                    public void success(String msg) { answers.add("ok"); }
                    public void error(Map<String, Object> result) { answers.add("fail"); }
                    public void error(String msg) { answers.add(msg); }
                });
        assertEquals("wxPay:fail 请先安装微信客户端", answers.get(0));
    }

    /** WeChat's pay result, sent as the WeChat app sends it to the app's WXPayEntryActivity. */
    public static WXPayEntryActivity weChatAnswers(int errCode) {
        // Builds a PayResp with errCode, packs it into a bundle and lets the SDK's
        // MMessageActV2.send start WXPayEntryActivity. Robolectric records that start instead of
        // launching it. Clearing the recorded starts first makes getNextStartedActivity return
        // this intent. The token extra is added to the intent before the activity is built and set
        // up, so it handles the response as it would when started by WeChat.
        Context app = RuntimeEnvironment.getApplication();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXPayEntryActivity";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        MMessageActV2.send(app, args);
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        return Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
    }

    @Test
    public void weChatsCancelReachesThePendingPay() throws Exception {
        // Installing a package named com.tencent.mm lets the module send the pay request and wait,
        // instead of failing at once; the next assertion checks that no failure has arrived yet.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[] {new Signature(new byte[] {1})};
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        Rec success = new Rec(), fail = new Rec();
        module.pay("{\"method\":\"PluginWXPayArrayArgu\",\"params\":{\"appid\":\"wx0123456789abcdef\",\"prepayid\":\"p1\"}}", success, fail);
        assertEquals(0, fail.got.size());

        // -2 is WeChat's user-cancel code. The entry activity finishes after handing it on, and
        // the pay that is still waiting receives it on its failure callback.
        assertTrue(weChatAnswers(-2).isFinishing());
        assertEquals(-2, fail.got.get(0));
        assertEquals(0, success.got.size());
    }

    @Test
    public void aliHttpPayWithoutOrderFails() {
        Rec success = new Rec(), fail = new Rec(), complete = new Rec();
        // Empty JSON, with no order in it, fails synchronously with a fixed message.
        module.aliHttpPay(new com.alibaba.fastjson.JSONObject(), success, fail, complete);
        assertEquals("aliPay:fail param is null", fail.got.get(0));
    }
}
