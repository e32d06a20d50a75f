/*
 * Decides whether to show the child privacy notice. It reads the notice version and app version
 * last accepted from shared preferences and queries the server with type=2. When the reply carries
 * a data object, it shows a one-button dialog. Tapping the button stores the server's notice
 * version and the app version from the latest checkPrivacy call, so the next check sends that
 * version. A failed request or a reply without data does nothing.
 */
package com.lanrelor.zjprivacy;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.lanrelor.zjprivacy.http.PrivacyCheckTask;
import com.lanrelor.zjprivacy.interfaces.HttpCallBack;
import com.lanrelor.zjprivacy.utils.DialogHelper;
import com.lanrelor.zjprivacy.utils.SharePreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 未成年人隐私检测类
 *
 */
public class ChildPrivacyCheckUtils {

    public static final String CHILD_PRIVACY_VERSION = "child_privacy_version";
    public static final String CHILD_PRIVACY_APP_VERSION = "child_privacy_app_version";
    /**
     * Set before the dialog is built. Cleared by the button handler and by the dialog's dismiss
     * and cancel listeners, so only one child dialog is open at a time.
     */
    public static boolean isChildPrivacyDialogShowing;
    /**
     * Kept in a static field so the button handler stores the app version of the most recent
     * check.
     */
    public static String staticPrivacyAppVersion;
    public static boolean IS_LOG;

    /**
     * 隐私协议检测接口
     *
     * @param context         上下文
     * @param privacyUrl      隐私协议检测地址
     * @param hospitalId      内测Id
     * @param privacyAppVersion      当前app版本,app升级之后,
     *                        原sp中的privacy_version将被清空
     * @param isLog           是否打印日志
     */
    public static void checkPrivacy(final Context context, String privacyUrl, String hospitalId, String privacyAppVersion, boolean isLog) {
        IS_LOG = isLog;
        staticPrivacyAppVersion = privacyAppVersion;
        //检查是否已经同意了隐私声明
        String privacy_version = SharePreferenceUtils.get(context, CHILD_PRIVACY_VERSION);
        String child_privacy_app_version = SharePreferenceUtils.get(context, CHILD_PRIVACY_APP_VERSION);
        // A stored notice version counts only if it was accepted under the same app version.
        // Example: version 3 accepted under app 1.0, now running 1.1, so the request is sent with
        // an empty version.
        if (TextUtils.isEmpty(privacy_version) || !TextUtils.equals(child_privacy_app_version,staticPrivacyAppVersion)) {
            privacy_version = "";
        }
        new PrivacyCheckTask(context, new HttpCallBack() {
            @Override
            public void onHttpSuccess(String result) {
                try {
                    JSONObject orgObj = new JSONObject(result);
                    // A reply without a data object shows nothing and reports nothing.
                    if (orgObj.optJSONObject("data") != null) {
                        showPrivacyDialog(context, orgObj.optJSONObject("data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onHttpFail() {
            }
        }).execute(String.format(privacyUrl + "?appid=%s&version=%s&type=2", hospitalId, privacy_version));
    }

    public static void showPrivacyDialog(final Context context, final JSONObject json) {
        if (!isChildPrivacyDialogShowing) {
            isChildPrivacyDialogShowing = true;
            DialogHelper.showChildConfirm(context, json.optString("popupName"), json.optString("content"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isChildPrivacyDialogShowing = false;
                    //当用户点击同意时，记录当前版本号,app版本号
                    SharePreferenceUtils.store(context, CHILD_PRIVACY_VERSION, json.optString("version"));
                    SharePreferenceUtils.store(context, CHILD_PRIVACY_APP_VERSION, staticPrivacyAppVersion);
                    dialog.dismiss();
                }
            });
        }
    }

}
