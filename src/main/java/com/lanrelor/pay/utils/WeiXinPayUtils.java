/*
 * Opens WeChat payment for a WXPayModel: it makes an IWXAPI for the model's app id, checks that
 * WeChat is installed, registers the app id and sends a PayReq copied from the model. When WeChat
 * is missing it shows a toast and reports -1 through TslPayModule.failCallback. The event handlers
 * here only log, and the payment result is not read in this class.
 */
package com.lanrelor.pay.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lanrelor.pay.TslPayModule;
import com.lanrelor.pay.model.WXPayModel;

import java.util.List;

public class WeiXinPayUtils implements IWXAPIEventHandler {
    /**
     * 判断是否已安装微信
     */
    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        // Scans every installed package name for "com.tencent.mm"; a null list counts as not
        // installed.
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 结合插件打开支付页面
     */
    public static void onLoadWXPayFinish(Context context,WXPayModel model){
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        IWXAPI api = WXAPIFactory.createWXAPI(context, model.appid);
        // 处理当前页面的微信回调
        api.handleIntent(((Activity) context).getIntent(), new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq req) {
                Log.d("onReq", req.toString());
            }

            @Override
            public void onResp(BaseResp resp) {
                Log.d("onResp", resp.errStr + resp.openId + resp.transaction + resp.checkArgs()
                        + resp.errCode + resp.getType());
            }
        });

        // WeChat counts as missing only when both the package scan and the SDK check say so; the
        // method then returns before registering or sending anything.
        if (!isWeixinAvilible(context) && !api.isWXAppInstalled()) {//微信未安装
            Toast.makeText(context, "请先安装微信客户端", Toast.LENGTH_SHORT).show();
            // failCallback is static and may be unset, hence the null check.
            if(TslPayModule.failCallback!=null){
                TslPayModule.failCallback.invoke(-1);
            }
            return;
        }
        // 向微信注册APPID
        api.registerApp(model.appid);

        // Each field is copied from the model unchanged; packageValue takes the JSON "package"
        // value.
        PayReq req = new PayReq();
        req.appId = model.appid;
        req.partnerId = model.partnerid;
        req.prepayId = model.prepayid;
        req.nonceStr = model.noncestr;
        req.timeStamp = model.timestamp;
        req.packageValue = model.wx_package;
        req.sign = model.sign;
        req.extData = "app data"; // optional
        // sendReq only hands the request to WeChat; nothing here waits for or returns the result.
        api.sendReq(req);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.d("onReq", "" + req.transaction);
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("onResp", "" + resp.errCode);
    }
}
