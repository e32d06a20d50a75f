/*
 * Wraps callback-based work as RxJava sources that emit one value and then complete or fail:
 * runtime permission requests, file downloads and archive extraction. Each source starts its work
 * only when subscribed and passes the library callback on to the subscribing observer's onNext and
 * onComplete, or to onError. The requestPermissionByFirstStep variants start a chain on the
 * Android main thread and flatMap into requestPermission, so the permission request is made from
 * that thread. The download and extraction sources can be chained with flatMap to fetch a package
 * and then unpack it.
 */
package com.lanrelor.mrdc.teslacore.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;

import com.taobao.weex.utils.WXLogUtils;
import com.lanrelor.mrdc.teslacore.module.TSLModuleAdapterManager;
import com.lanrelor.mrdc.teslacore.net.DownloadCallbackInterface;
import com.lanrelor.mrdc.teslacore.net.NetParams;
import com.lanrelor.mrdc.teslacore.util.zip.ArchiverManager;
import com.lanrelor.mrdc.teslacore.util.zip.IArchiverListener;
import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Headers;

public class TSLRxjavaUtil {

    /**
     * 此方法必须在RxJava 订阅方法后使用，且必须线主线程使用
     *
     * @param context
     * @param executeNextStep   是否执行下一步
     * @param permissions       需要申请的权限
     * @return
     */
    public static ObservableSource<Boolean> requestPermission(Activity context, boolean executeNextStep, String... permissions) {

       // Nothing is requested until subscribe runs, and each subscription starts a new
       // AndPermission request for the given permissions. On a grant the observer gets true and
       // then completion. On a denial it gets false first only when executeNextStep is true, and
       // an error in every case, so downstream operators always see the error.
       return new ObservableSource<Boolean>() {
           @Override
           public void subscribe(Observer observer) {
               AndPermission.with(context)
                       .requestCode(20000)
                       .permission(permissions)
                       .rationale(new RationaleListener() {
                           @Override
                           public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                               // The in-app notice is shown only when the HAS_PERMISSION_SETTING
                               // flag is set and the index package directory lists more than two
                               // entries. Otherwise the library's standard rationale dialog is
                               // shown, including when list() returns null.
                               boolean hasPermissionSetting = SharedPreferencesUtil.getBoolean("HAS_PERMISSION_SETTING");
                               String[] indexFiles=null;
                               if (hasPermissionSetting){
                                   File indexFilePath = new File(TSLFileUtil.getPackageDir("index"));
                                   indexFiles = indexFilePath.list();
                               }
                               if (indexFiles!=null && indexFiles.length>2 && hasPermissionSetting){
                                   // The dialog cannot be dismissed with back or an outside touch,
                                   // so its one button is the only way out, and that button
                                   // cancels the pending request.
                                   DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
                                       @Override
                                       public void onClick(DialogInterface dialog, int which) {
                                           // 取消本次权限申请
                                           rationale.cancel();
                                       }
                                   };
                                   // 设置对话框
                                   AlertDialog.Builder builder = AlertDialog.newBuilder(context)
                                           .setCancelable(false)
                                           .setTitle("权限已被拒绝")
                                           .setMessage("您可在个人中心->权限设置中打开权限")
                                           .setPositiveButton("好的", negativeListener);
                                   builder.show();
                               }else {
                                   AndPermission.rationaleDialog(context, rationale).show();
                               }

                           }
                       })
                       .callback(new PermissionListener() {
                           @Override
                           public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                               WXLogUtils.w("AndPermission,onSucceed" + Thread.currentThread().getName());
                               observer.onNext(true);
                               observer.onComplete();
                           }

                           @Override
                           public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                               WXLogUtils.w("AndPermission,onFailed");

                               if (executeNextStep) {
                                   observer.onNext(false);
                               }
                               observer.onError(new Throwable("request Permission failed"));
                           }
                       })
                       .start();
           }
       };
    }

  /**
     * 获取受限制的权限
     *
     * @return
     */
    public static Observable<Boolean> requestPermissionByFirstStep(Activity activity, String... permissions) {
        // The single item only lets flatMap build the permission source on the main thread; its
        // value is ignored. This overload passes false for executeNextStep, so it emits true or an
        // error, never false.
        return Observable.just(1)
                .subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<Integer, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Integer integer) throws Exception {
                        return requestPermission(activity, false, permissions);
                    }
                });
    }

    public static Observable<Boolean> requestPermissionByFirstStep(Activity activity, boolean executeNextStep, String... permissions) {
        // Same as the two-argument overload, but the caller chooses whether a denial emits false
        // before the error.
        return Observable.just(1)
                .subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<Integer, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Integer integer) throws Exception {
                        return requestPermission(activity, executeNextStep, permissions);
                    }
                });
    }

    /**
     * 文件下载
     * @param url
     * @param filePath
     * @return
     */
    public static ObservableSource<String> downloadFile(String url, String filePath){
        WXLogUtils.w("downloadFile",url);
        WXLogUtils.w("downloadFile",filePath);
       return new ObservableSource<String>() {
            @Override
            public void subscribe(Observer observer) {
                // At subscription the target file is deleted if it exists, or created empty if it
                // doesn't. A failure to create it is only printed, and the download starts anyway.
                final File file = new File(filePath);
                if (file.exists()) {
                    // 如果文件存在就删除
                    file.delete();
                } else {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // The download goes through the network adapter held by TSLModuleAdapterManager.
                // The observer is called from whatever thread that adapter's callbacks run on.
                NetParams netParams = new NetParams();
                netParams.setUrl(url);
                netParams.setFilePath(filePath);
                TSLModuleAdapterManager.getInstance().getTSLNetAdapter().download(netParams, new DownloadCallbackInterface() {
                    @Override
                    public void onProgress(int currentLength, int totalBytesWritten, int totalBytesExpectedToWrite) {
                        WXLogUtils.i("downloadFile", "progress:" + currentLength + ",totalBytesWritten:" + totalBytesWritten + ",totalBytesExpectedToWrite:" + totalBytesExpectedToWrite);
                    }

                    @Override
                    public void onSuccess(String filePath, int totalBytesWritten, Headers header) {
                        WXLogUtils.i("downloadFile", "onSuccess");
                        // Emits the absolute path of the local File built from filePath, not the
                        // path handed to the callback.
                        observer.onNext(file.getAbsolutePath());
                        observer.onComplete();
                    }

                    @Override
                    public void onFail(String filePath, int iFailType, Headers header) {
                        WXLogUtils.w(url + filePath + " " +iFailType);
                        // The error message joins url, filePath and the adapter's failure type
                        // with spaces, for example "u /sd/a.zip 2".
                        observer.onError(new Throwable(url + " " + filePath + " " +iFailType));
                    }
                });
            }
        };
    }

    /**
     * 解压文件
     * @param filePath
     * @param unArchiverDir
     * @return
     */
    public static ObservableSource<String> doUnArchiver(String filePath,String unArchiverDir){
        WXLogUtils.w("doUnArchiver",filePath);
        WXLogUtils.w("doUnArchiver",unArchiverDir);
       return new ObservableSource<String>() {
            @Override
            public void subscribe(Observer observer) {
                // Extraction through ArchiverManager starts at subscription. Start and progress
                // callbacks are only logged.
                ArchiverManager.getInstance().doUnArchiver(filePath, unArchiverDir, "", new IArchiverListener(){
                    @Override
                    public void onStartArchiver() {
                        WXLogUtils.i("doUnArchiver","onStartArchiver");
                    }

                    @Override
                    public void onProgressArchiver(int currentProgress, int totalProgress) {
                        WXLogUtils.i("doUnArchiver","onProgressArchiver");

                    }

                    @Override
                    public void onEndArchiver() {
                        WXLogUtils.i("doUnArchiver","onEndArchiver");
                        // On success the archive's own path is emitted, not the target directory,
                        // so the next step receives filePath.
                        observer.onNext(filePath);
                        observer.onComplete();
                    }

                    @Override
                    public void onArchiverError(String msg) {
                        WXLogUtils.i("doUnArchiver","onArchiverError "+msg);
                        // The listener's message becomes the error, which ends the stream without
                        // a value.
                        observer.onError(new Throwable(msg));
                    }
                });
            }
        };
    }

}
