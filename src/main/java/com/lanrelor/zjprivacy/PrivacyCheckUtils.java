/*
 * Runs the main privacy notice check for one hospitalId. It loads the accepted notice and app
 * versions stored under keys suffixed with that id, queries the server with type=1, and shows a
 * two-button dialog when the reply has a data object. Results go to the PrivacyCallBack held in a
 * static field, which DialogHelper also uses for link taps inside the notice. Failed, empty,
 * unparsable or data-less replies report onDataNull. A shown dialog reports onAgree or onDisagree
 * on tap. A reply arriving while a dialog is already open reports nothing.
 */
package com.lanrelor.zjprivacy;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.lanrelor.zjprivacy.http.PrivacyCheckTask;
import com.lanrelor.zjprivacy.http.PrivacyPostTask;
import com.lanrelor.zjprivacy.interfaces.HttpCallBack;
import com.lanrelor.zjprivacy.interfaces.PrivacyCallBack;
import com.lanrelor.zjprivacy.utils.DialogHelper;
import com.lanrelor.zjprivacy.utils.SharePreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 隐私检测类
 *
 */
public class PrivacyCheckUtils {


    public static String PRIVACY_VERSION = "privacy_version";
    public static String PRIVACY_APP_VERSION = "privacy_app_version";
    public static boolean isPrivacyDialogShowing;
    /**
     * Set true on agree and false on disagree, so it reflects only the last tap in this process.
     */
    public static boolean isThisTimeAgree;
    /**
     * Replaced on each checkPrivacy call, so an earlier pending check reports to the newest
     * callback.
     */
    public static PrivacyCallBack staticPrivacyCallBack;
    /**
     * Data object of the notice the user last accepted.
     */
    public static JSONObject cacheJson;
    public static String staticPrivacyAppVersion;
    public static boolean IS_LOG;

    /**
     * 隐私协议检测接口
     *
     * @param context       上下文
     * @param privacyUrl    隐私协议检测地址
     * @param hospitalId    内测Id
     * @param privacyAppVersion    当前app版本,app升级之后,
     *                      原sp中的privacy_version将被清空
     * @param isLog         是否打印日志
     * @param privacyCallBack 回调接口
     */
    public static void checkPrivacy(final Context context, String privacyUrl, final String hospitalId, String privacyAppVersion, boolean isLog, final PrivacyCallBack privacyCallBack) {
        IS_LOG = isLog;
        staticPrivacyCallBack = privacyCallBack;
        staticPrivacyAppVersion = privacyAppVersion;
        //检查是否已经同意了隐私声明
        String privacy_version = SharePreferenceUtils.get(context, PRIVACY_VERSION.concat(hospitalId));
        String privacy_app_version = SharePreferenceUtils.get(context, PRIVACY_APP_VERSION.concat(hospitalId));
        // Example: hospitalId 42, stored version 3 and a matching app version send
        // appid=42&version=3&type=1. An empty stored version or a changed app version sends an
        // empty version.
        if (TextUtils.isEmpty(privacy_version) || !TextUtils.equals(privacy_app_version,staticPrivacyAppVersion)) {
            privacy_version = "";
        }
        new PrivacyCheckTask(context, new HttpCallBack() {
            @Override
            public void onHttpSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject orgObj = new JSONObject(result);
                        if (orgObj.optJSONObject("data") != null) {
                            showPrivacyDialog(context, orgObj.optJSONObject("data"), hospitalId);
                        } else {
                            staticPrivacyCallBack.onDataNull();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        staticPrivacyCallBack.onDataNull();
                    }
                } else {
                    staticPrivacyCallBack.onDataNull();
                }
            }

            @Override
            public void onHttpFail() {
                staticPrivacyCallBack.onDataNull();
            }
        }).execute(String.format(privacyUrl + "?appid=%s&version=%s&type=1", hospitalId, privacy_version));
    }

    /**
     * 隐私协议弹出
     *
     */
    public static void showPrivacyDialog(final Context context, final JSONObject json, final String hospitalId) {
        if (!isPrivacyDialogShowing) {
            isPrivacyDialogShowing = true;
            // The left button, "不同意", calls its listener with index 0, and the right button, "同意",
            // with index 1. The dialog cannot be cancelled, so one of them must be tapped.
            DialogHelper.showConfirm(context, json.optString("popupName"), json.optString("content"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isPrivacyDialogShowing = false;
                    dialog.dismiss();
                    //当用户点击不同意时，通知不同意
                    isThisTimeAgree = false;
                    // Nothing is stored on disagree, so the next check sends the same stored
                    // version again.
                    staticPrivacyCallBack.onDisagree();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isPrivacyDialogShowing = false;
                    dialog.dismiss();
                    //当用户点击同意时，记录当前版本号及当前app版本号
                    SharePreferenceUtils.store(context, PRIVACY_VERSION.concat(hospitalId), json.optString("version"));
                    // Both versions are saved before onAgree runs, so a check started from that
                    // callback already sends the new version.
                    SharePreferenceUtils.store(context, PRIVACY_APP_VERSION.concat(hospitalId), staticPrivacyAppVersion);
                    cacheJson = json;
                    //记录当前用户已经同意了隐私协议
                    isThisTimeAgree = true;
                    staticPrivacyCallBack.onAgree(json);
                }
            }, "不同意", "同意");
        }
    }

    /**
     * 用户同意隐私协议
     */
    public static void agreePrivacy(final Context context, String privacyUrl, String hospitalId, String version) {
        // Starts the agreement submission with the url, id and version as the task's three
        // parameters, and passes null as its second constructor argument.
        new PrivacyPostTask(context, null).execute(privacyUrl, hospitalId, version);
    }

}
