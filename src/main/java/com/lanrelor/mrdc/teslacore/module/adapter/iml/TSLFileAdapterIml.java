/*
 * Serves file requests from the page bridge: saving a temporary file under the app's file root,
 * reporting the size, time and digest of a local or downloaded file, listing and deleting saved
 * files, and opening a document viewer. Each operation first requests external storage read and
 * write permission through TSLRxjavaUtil, and its work runs in the observer's onNext once that
 * step emits. Results go back through invokeResult as a TSLOperationResult whose message starts
 * with the operation name and ends in ok or fail. A stream error becomes a fail result carrying
 * the error message.
 */
package com.lanrelor.mrdc.teslacore.module.adapter.iml;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.utils.WXLogUtils;
import com.lanrelor.mrdc.teslacore.bean.TSLOperationResult;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLFileAdapterInterface;
import com.lanrelor.mrdc.teslacore.ui.TSLCoreFileViewActivity;
import com.lanrelor.mrdc.teslacore.util.TSLFileUtil;
import com.lanrelor.mrdc.teslacore.util.TSLObserver;
import com.lanrelor.mrdc.teslacore.util.TSLRxjavaUtil;
import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Inherits initParam and invokeResult from TSLAdapterIml. Each method casts the given Context to
 * Activity for the permission step, so callers must pass an Activity.
 */
public class TSLFileAdapterIml extends TSLAdapterIml implements TSLFileAdapterInterface {

    @Override
    public void saveFile(Context context, JSONObject jsonObject, TSLCallAdapterInterface adapterInterface) {
        // Both storage permissions are requested in one step, and the save itself runs inside
        // onNext.
        TSLRxjavaUtil.requestPermissionByFirstStep((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .subscribe(new TSLObserver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                // tempFilePath is required; a null return from initParam ends the call here
                // without sending a result from this method.
                String tempFilePath = (String) initParam(jsonObject, "saveFile", "tempFilePath", adapterInterface);
                if (tempFilePath == null) return;
                File file = new File(tempFilePath);
                if (!file.exists()) {
                    invokeResult(new TSLOperationResult(false, "saveFile:fail file is not exists "), adapterInterface);
                    return;
                }
                String savedPath = jsonObject.getString("savedPath");
                // The target directory is the file root plus the optional savedPath, and the
                // source file name is kept. For example, savedPath "img/" and a temp file a.png
                // pass root + "img/" as the directory and "a.png" as the name. An empty returned
                // path counts as failure.
                String path = TSLFileUtil.saveFile(file, TSLFileUtil.getFileRootPath() + (TextUtils.isEmpty(savedPath) ? "" : savedPath), file.getName());
                if (TextUtils.isEmpty(path)) {
                    invokeResult(new TSLOperationResult(false, "saveFile:fail"), adapterInterface);
                } else {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("savedFilePath", path);
                    map.put("errMsg", "saveFile:ok");
                    invokeResult(new TSLOperationResult(true, map), adapterInterface);
                    // The temporary source is removed only after the success result has been
                    // delivered; on the failure branch it stays in place.
                    file.delete();//删除临时文件
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // super.onError runs first, then the failure is reported with the throwable's
                // message appended.
                invokeResult(new TSLOperationResult(false, "saveFile:fail " + e.getMessage()), adapterInterface);
            }
        });
    }

    @Override
    public void getFileInfo(Context context, JSONObject jsonObject, TSLCallAdapterInterface adapterInterface) {
        TSLRxjavaUtil.requestPermissionByFirstStep((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .flatMap(new Function<Boolean, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(Boolean aBoolean) throws Exception {
                // filePath may be a remote URL or a local path or file URI. A value starting with
                // "http" is downloaded into the cache root under a name derived from the URL, and
                // the string the download observable emits then goes to onNext.
                String filePath = jsonObject.getString("filePath");
                String packageName = jsonObject.getString("packageName");
                ObservableSource<String> observable;
                if (filePath.startsWith("http")) {
                    observable = TSLRxjavaUtil.downloadFile(filePath, TSLFileUtil.getCacheRootPath() + TSLFileUtil.getFileNameByPath(filePath));
                } else {
                    // Local paths skip the download and pass through unchanged.
                    observable = Observable.just(filePath);
                }
                return observable;
            }
        }).subscribe(new TSLObserver<String>() {
            @Override
            public void onNext(String s) {
                File file = new File(Uri.parse(s).getEncodedPath());
                if (!file.exists()) {
                    invokeResult(new TSLOperationResult(false, "getFileInfo:fail file is not exists "), adapterInterface);
                    return;
                }
                String digestAlgorithm = jsonObject.getString("digestAlgorithm");
                // digestAlgorithm defaults to md5 when it is absent or empty; the name is passed
                // as given to TSLFileUtil.getFileDigestStr.
                if (TextUtils.isEmpty(digestAlgorithm)) {
                    digestAlgorithm = "md5";
                }
                WXLogUtils.d(TAG, "digestAlgorithm=" + digestAlgorithm);
                try {
                    String fileDigestStr = TSLFileUtil.getFileDigestStr(file, digestAlgorithm);
                    long len = file.length();
                    // Milliseconds since the epoch become whole seconds narrowed to int, e.g.
                    // 1700000000123 becomes 1700000000. createTime therefore carries the
                    // last-modified time.
                    int lastModifiedTime = (int) (file.lastModified() / 1000);//1970年至今的毫秒数-->1970年至今秒
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("size", len);
                    map.put("createTime", lastModifiedTime);
                    map.put("digest", fileDigestStr);
                    map.put("errMsg", "getFileInfo:ok");
                    invokeResult(new TSLOperationResult(true, map), adapterInterface);
                } catch (Exception e) {
                    e.printStackTrace();
                    WXLogUtils.w(TAG, e.getMessage());
                    invokeResult(new TSLOperationResult(false, "getFileInfo:fail " + e.getMessage()), adapterInterface);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                invokeResult(new TSLOperationResult(false, "getFileInfo:fail " + e.getMessage()), adapterInterface);
            }
        });
    }

    @Override
    public void getSavedFileList(Context context, JSONObject jsonObject, TSLCallAdapterInterface adapterInterface) {
        TSLRxjavaUtil.requestPermissionByFirstStep((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .subscribe(new TSLObserver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                // filePath names a directory relative to the file root; a null request object or a
                // missing key lists the root itself.
                String rootPath = TSLFileUtil.getFileRootPath();
                String filePath = jsonObject == null ? "" : jsonObject.getString("filePath");
                File file = new File(rootPath + (filePath == null ? "" : filePath));
                if (!file.exists()) {
                    invokeResult(new TSLOperationResult(false, "getSavedFileList:fail " + file.getAbsolutePath() + " is not exists"), adapterInterface);
                    return;
                }
                File[] files = file.listFiles();

                List<Map<String, Object>> fileList = new ArrayList<>();
                // Only direct children are listed, each with its size in bytes, its last-modified
                // seconds as createTime and its absolute path. An empty directory gives an empty
                // fileList with an ok message.
                for (int i = 0; i < files.length; i++) {
                    File child = files[i];
                    String absolutePath = child.getAbsolutePath();
                    long length = child.length();
                    int lastModifiedTime = (int) (child.lastModified() / 1000);//1970年至今的毫秒数-->1970年至今秒
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("size", length);
                    map.put("createTime", lastModifiedTime);
                    map.put("filePath", absolutePath);
                    fileList.add(map);
                }
                HashMap<String, Object> map = new HashMap<>();
                map.put("errMsg", "getSavedFileList:ok");
                map.put("fileList", fileList);
                invokeResult(new TSLOperationResult(true, map), adapterInterface);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                invokeResult(new TSLOperationResult(false, "getSavedFileList:fail " + e.getMessage()), adapterInterface);
            }
        });
    }

    @Override
    public void getSavedFileInfo(Context context, JSONObject jsonObject, TSLCallAdapterInterface adapterInterface) {
        TSLRxjavaUtil.requestPermissionByFirstStep((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .subscribe(new TSLObserver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                // filePath is required. A path starting with "/" is used as absolute; any other
                // path is appended to the file root, e.g. "docs/a.txt" becomes root +
                // "docs/a.txt".
                String filePath = (String) TSLFileAdapterIml.this.initParam(jsonObject, "getSavedFileInfo", "filePath", adapterInterface);
                if (filePath == null) return;
                File file;
                if (filePath.startsWith("/")) {
                    file = new File(filePath);
                } else {
                    file = new File(TSLFileUtil.getFileRootPath() + filePath);
                }

                if (!file.exists()) {
                    invokeResult(new TSLOperationResult(false, "getSavedFileInfo:fail file is not exists "), adapterInterface);
                    return;
                }
                // From here the steps match getFileInfo: an md5 default for the digest, size,
                // last-modified seconds, and a fail result on any exception.
                String digestAlgorithm = jsonObject.getString("digestAlgorithm");
                if (TextUtils.isEmpty(digestAlgorithm)) {
                    digestAlgorithm = "md5";
                }
                WXLogUtils.d(TAG, "digestAlgorithm=" + digestAlgorithm);
                try {
                    String fileDigestStr = TSLFileUtil.getFileDigestStr(file, digestAlgorithm);
                    long len = file.length();
                    int lastModifiedTime = (int) (file.lastModified() / 1000);//1970年至今的毫秒数->1970年至今秒
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("size", len);
                    map.put("createTime", lastModifiedTime);
                    map.put("digest", fileDigestStr);
                    map.put("errMsg", "getSavedFileInfo:ok");
                    invokeResult(new TSLOperationResult(true, map), adapterInterface);
                } catch (Exception e) {
                    e.printStackTrace();
                    WXLogUtils.w(TAG, e.getMessage());
                    invokeResult(new TSLOperationResult(false, "getSavedFileInfo:fail " + e.getMessage()), adapterInterface);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                invokeResult(new TSLOperationResult(false, "getSavedFileInfo:fail " + e.getMessage()), adapterInterface);
            }
        });
    }

    @Override
    public void removeSavedFile(Context context, JSONObject jsonObject, TSLCallAdapterInterface adapterInterface) {
        TSLRxjavaUtil.requestPermissionByFirstStep((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .subscribe(new TSLObserver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                // filePath is optional here and resolves as in getSavedFileInfo: absolute when it
                // starts with "/", otherwise relative to the file root.
                String filePath = jsonObject == null ? "" : jsonObject.getString("filePath");
                if (filePath == null) filePath = "";
                File file;
                if (filePath.startsWith("/")) {
                    file = new File(filePath);
                } else {
                    file = new File(TSLFileUtil.getFileRootPath() + filePath);
                }
                if (!file.exists()) {
                    invokeResult(new TSLOperationResult(false, "removeSavedFile:fail " + file.getAbsolutePath() + " is not exists"), adapterInterface);
                    return;
                }
                // TSLFileUtil.deleteFile does the removal, and ok is sent after it returns; the
                // path only has to exist beforehand.
                TSLFileUtil.deleteFile(file);
                HashMap<String, Object> map = new HashMap<>();
                map.put("errMsg", "removeSavedFile:ok");
                invokeResult(new TSLOperationResult(true, map), adapterInterface);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                invokeResult(new TSLOperationResult(false, "removeSavedFile:fail " + e.getMessage()), adapterInterface);
            }
        });
    }

    @Override
    public void openDocument(Context context, JSONObject jsonObject, TSLCallAdapterInterface adapterInterface) {
        TSLRxjavaUtil.requestPermissionByFirstStep((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .subscribe(new TSLObserver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                // filePath is required and fileType is optional; both go to
                // TSLCoreFileViewActivity.show. The ok result is sent right after show returns,
                // not when the viewer closes.
                String filePath = (String) TSLFileAdapterIml.this.initParam(jsonObject, "openDocument", "filePath", adapterInterface);
                if (filePath == null) return;
                String fileType = jsonObject.getString("fileType");
                TSLCoreFileViewActivity.show(context, filePath, fileType);

                HashMap<String, Object> map = new HashMap<>();
                map.put("errMsg", "openDocument:ok");
                invokeResult(new TSLOperationResult(true, map), adapterInterface);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                invokeResult(new TSLOperationResult(false, "openDocument:fail " + e.getMessage()), adapterInterface);
            }
        });
    }
}
