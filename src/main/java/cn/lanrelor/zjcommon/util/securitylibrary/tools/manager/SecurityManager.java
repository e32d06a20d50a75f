/*
 * Acts as a singleton front for the other security tools. init and setHijack return the instance
 * so calls can be chained after getInstance. setHijack registers an activity lifecycle handler,
 * and checkIsRoot, checkSign and checkSign4Type call their listener only when a check fails,
 * meaning root is detected or the signature does not match. The cache methods read the total cache
 * size as a string, and the dialog can clear the cache and report what is left.
 */
package cn.lanrelor.zjcommon.util.securitylibrary.tools.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import cn.lanrelor.zjcommon.util.securitylibrary.tools.CheckSysUtils;
import cn.lanrelor.zjcommon.util.securitylibrary.tools.SignTool;
import cn.lanrelor.zjcommon.util.securitylibrary.tools.cache.CacheUtil;
import cn.lanrelor.zjcommon.util.securitylibrary.tools.hijack.SecurityLifecycleHandler;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SecurityManager {
    /**
     * The field is static, so assigning it through this in init changes the flag for all code that
     * reads SecurityManager.isDebug.
     */
    public static boolean isDebug = false;
    private static final String TAG = "SecurityManager";

    public SecurityManager init(boolean isDebug) {
        this.isDebug = isDebug;
        Log.i(TAG, isDebug + "");
        return instance;
    }

    /**
     * @Description: 防劫持初始化
     */
    public SecurityManager setHijack(@NotNull Application application, @NotNull String suffix, List<String> noticeActivityList, List<String> destroyedActivityList) {
        // 注册activity的声明周期中的回调
        SecurityLifecycleHandler handler = new SecurityLifecycleHandler(suffix);
        // Null or empty lists are not passed on, and the handler keeps whatever it was built with.
        if (noticeActivityList != null && noticeActivityList.size() > 0) {
            handler.setUnnoticeActivity(noticeActivityList);
        }
        if (destroyedActivityList != null && destroyedActivityList.size() > 0) {
            handler.setDestroyedActivity(destroyedActivityList);
        }
        // Each call registers a new handler with the application, so calling this twice gives two
        // handlers that both receive activity callbacks.
        application.registerActivityLifecycleCallbacks(handler);
        return instance;
    }

    public void checkIsRoot(CheckListener listener) {
        if (CheckSysUtils.isRoot() && listener != null)
            listener.callBack();
    }

    @Deprecated
    public void checkSign(Activity activity, String signCode, CheckListener listener) {
        if (!SignTool.onCheckSign(activity, signCode) && listener != null)
            listener.callBack();
    }

    public void checkSign4Type(Activity activity, String signCode, String type, CheckListener listener) {
        String sign = "";
        ArrayList<String> signInfos = SignTool.getSingInfo(activity, type);
        if (signInfos != null && signInfos.size() > 0) {
            // Only the first signature's digest is compared. If there are no signatures, sign
            // stays "", so the listener fires unless signCode is also "".
            sign = signInfos.get(0);
        }
        // The comparison is case-sensitive against a lowercase hex digest, so an uppercase
        // signCode always counts as a mismatch.
        if (!signCode.equals(sign) && listener != null)
            listener.callBack();
    }

    public String getCacheAmount(Context context) {
        try {
            return CacheUtil.getTotalCacheSize(context);
        } catch (Exception e) {
            // Any exception while reading the size is reported as "0M".
            return "0M";
        }
    }

    /**
     * @Description: 展示清除缓存对话框
     */
    public void showClearCacheDialog(final Context context, String title, String negative, String positive, final ClearCacheListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The cache is cleared first, and the size is read afterward, so the listener gets
                // the amount that remains.
                CacheUtil.clearAllCache(context);
                String cacheAmount;
                // Reports "0M" whenever the remaining size cannot be read
                try {
                    cacheAmount = CacheUtil.getTotalCacheSize(context);
                } catch (Exception e) {
                    e.printStackTrace();
                    cacheAmount = "0M";
                } catch (Throwable t) {
                    // For a Throwable that is not an Exception, the listener still receives "0M"
                    // before the throwable is rethrown out of onClick.
                    if (listener != null)
                        listener.callBack("0M");
                    throw t;
                }
                if (listener != null)
                    listener.callBack(cacheAmount);
            }
        });
        // The negative button does nothing beyond the dialog's own dismissal.
        builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile SecurityManager instance;

    private SecurityManager() {
    }

    public static SecurityManager getInstance() {
        if (instance == null) {
            synchronized (SecurityManager.class) {
                if (instance == null) {
                    instance = new SecurityManager();
                }
            }
        }
        return instance;
    }

    public interface ClearCacheListener {
        void callBack(String amount);
    }

    public interface CheckListener {
        void callBack();
    }
}
