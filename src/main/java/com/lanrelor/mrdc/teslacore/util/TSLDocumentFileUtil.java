/*
 * Shows a document in a TbsReaderView, taking either a local path or an http URL. showFile starts
 * X5 initialization, checks its arguments and runs an RxJava chain. In that chain, exist resolves
 * the path to a cached or local file, and a URL with no cached copy is downloaded into the cache
 * root under its file name. renderfile then opens the result, which observeOn delivers on the main
 * thread.
 */
package com.lanrelor.mrdc.teslacore.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.taobao.weex.utils.WXLogUtils;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsReaderView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class TSLDocumentFileUtil {
    static String TAG = "TSLDocumentFileUtil";

    public static void showFile(final Context context, String fileUrl,final String filetype, final TbsReaderView tbsReaderView) {
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean b) {
                WXLogUtils.e("WXApplication", " onViewInitFinished is " + b);
            }

            @Override
            public void onCoreInitFinished() {
                WXLogUtils.e("WXApplication", " onCoreInitFinished  ");
            }
        };

        // Initialization starts before the argument check, so it runs even when showFile then
        // returns early.
        QbSdk.initX5Environment(context.getApplicationContext(), cb);

        if (TextUtils.isEmpty(fileUrl) || TextUtils.isEmpty(filetype)) {
            WXLogUtils.d(TAG, "missing parameter filePath or fileType ");
            return;
        }

        Observable.just(fileUrl).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) throws Exception {
                return exist(s);
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) throws Exception {

                // Paths still starting with http are downloaded to the cache root under the name
                // from getFileNameByPath; anything else passes on unchanged.
                if (s.startsWith("http")) {
                    String fileNameByPath = TSLFileUtil.getFileNameByPath(s);

                    return TSLRxjavaUtil.downloadFile(s, TSLFileUtil.getCacheRootPath() + fileNameByPath);
                } else {
                    return Observable.just(s);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TSLObserver<String>() {
                    @Override
                    public void onNext(String filePath) {
                        renderfile(filePath, filetype,tbsReaderView);
                    }
                });

    }

    /**
     * Emits one resolved path or an error. For a URL, it emits the cached copy's absolute path
     * when that file is non-empty, otherwise the URL itself. For a local path, it tries the path,
     * then the same path under the cache root, so "a.pdf" missing locally but cached becomes the
     * cache file's absolute path. If neither exists, it signals onError and nothing is rendered.
     */
    private static ObservableSource<String> exist(String filePath) {

        return new ObservableSource<String>() {
            @Override
            public void subscribe(Observer observer) {
                if (filePath.startsWith("http")) {
                    String fileNameByPath = TSLFileUtil.getFileNameByPath(filePath);
                    File file = new File(TSLFileUtil.getCacheRootPath() + fileNameByPath);
                    // A zero-length cached file counts as missing, so the URL is downloaded again.
                    if (file.exists() && file.length() > 0) {
                        observer.onNext(file.getAbsolutePath());
                    }else{
                        observer.onNext(filePath);
                    }
                    return;
                }
                File file = new File(filePath);
                if (file.exists()) {
                    observer.onNext(filePath);
                } else {
                    File cacheFile = new File(TSLFileUtil.getCacheRootPath() + filePath);
                    if (cacheFile.exists()) {
                        observer.onNext(cacheFile.getAbsolutePath());
                    } else {
                        observer.onError(new Throwable(filePath + " is not exists"));
                        WXLogUtils.d(TAG, filePath + " is not exists");
                    }
                }
            }
        };
    }

   /**
    * Opens the file only when preOpen accepts the type, which defaults to "pdf" when null; if
    * preOpen returns false, nothing is shown.
    */
   private static void renderfile(String filePath, String fileType, TbsReaderView tbsReaderView) {
       WXLogUtils.w("当前线程:" + Thread.currentThread().getName());
       Bundle bundle = new Bundle();
       bundle.putString("filePath", filePath);
       // tempPath points the reader at the external storage directory.
       bundle.putString("tempPath", Environment.getExternalStorageDirectory().getPath());
       boolean b = tbsReaderView.preOpen(fileType == null ? "pdf" : fileType, false);
       if (b) {
           tbsReaderView.openFile(bundle);
       }
    }
}
