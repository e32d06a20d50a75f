/*
 * Reports on and installs sub-packages, each kept as an index.zip inside its own directory from
 * TSLFileUtil.getPackageDir, with an empty name mapped to the "index" directory. getPackageState
 * makes sure a package is extracted, unpacking the zip when the directory holds nothing else, and
 * then reports its version from TSLConfigUtil. updatePackage first requests storage permissions.
 * It then either applies a binary diff to the existing index.zip or copies a full archive into
 * place, extracts it, and reloads the package config. Every outcome goes back through invokeResult
 * as a TSLOperationResult whose map carries an "errMsg" string.
 */
package com.lanrelor.mrdc.teslacore.module.adapter.iml;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.lanrelor.mrdc.teslacore.bean.TSLConfig;
import com.lanrelor.mrdc.teslacore.bean.TSLOperationResult;
import com.lanrelor.mrdc.teslacore.module.TSLModuleAdapterCallBack;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLPackageManagerInterface;
import com.lanrelor.mrdc.teslacore.util.TSLConfigUtil;
import com.lanrelor.mrdc.teslacore.util.TSLFileUtil;
import com.lanrelor.mrdc.teslacore.util.TSLObserver;
import com.lanrelor.mrdc.teslacore.util.TSLRxjavaUtil;
import com.lanrelor.mrdc.tslpatch.TSLPatchUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.HashMap;

public class TSLPackageManagerIml extends TSLAdapterIml implements TSLPackageManagerInterface {

    @Override
    public void getPackageState(WXSDKInstance instance, JSONObject params, final TSLModuleAdapterCallBack tslModuleAdapterCallBack) {
        final String subPackage = params.getString("subPackage");
        // The "index" fallback only picks the directory; the raw and possibly empty subPackage is
        // still what gets passed to the config lookup and error text below.
        final String subPackagePath = TSLFileUtil.getPackageDir(TextUtils.isEmpty(subPackage) ? "index" : subPackage);
        // The file name is appended straight onto the directory string, so the path is built by
        // plain string joining.
        final File file = new File(subPackagePath + "index.zip");
        // A missing archive fails at once, before any listing or extraction is tried.
        if (!file.exists()) {
            HashMap resultMap = new HashMap();
            resultMap.put("errMsg", "getPackageState:fail " + file + " is not exists");
            invokeResult(new TSLOperationResult(false, resultMap), tslModuleAdapterCallBack);
            return;
        }
        // More than the zip alone means the package has already been extracted
        String[] fileArr = new File(subPackagePath).list();
        // File.list() returns null when the path is not a readable directory; that case and a
        // directory holding only index.zip (length 1) both fall through to extraction.
        if (fileArr != null && fileArr.length > 1) {
            HashMap resultMap = new HashMap();
            // The config is read as it stands; a missing config gives empty version strings but
            // still reports success.
            TSLConfig config = TSLConfigUtil.getTSLConfigByPackage(subPackage);
            resultMap.put("version", config == null ? "" : config.version);
            resultMap.put("mainVersion", config == null ? "" : config.mainVersion);
            resultMap.put("errMsg", "getPackageState:ok");
            invokeResult(new TSLOperationResult(true, resultMap), tslModuleAdapterCallBack);
        } else {
            // The absolute path is emitted once and flatMapped into the unarchive observable;
            // onNext runs for each path that doUnArchiver emits, and a failure goes to onError
            // instead.
            Observable.just(file.getAbsolutePath()).
                    flatMap(new Function<String, ObservableSource<String>>() {
                        @Override
                        public ObservableSource<String> apply(String filePath) throws Exception {
                            return TSLRxjavaUtil.doUnArchiver(filePath, subPackagePath);
                        }
                    }).
                    subscribe(new TSLObserver<String>() {
                        @Override
                        public void onNext(String destPath) {
                            HashMap resultMap = new HashMap();
                            TSLConfig config = TSLConfigUtil.getTSLConfigByPackage(subPackage);
                            resultMap.put("version", config == null ? "" : config.version);
                            resultMap.put("mainVersion", config == null ? "" : config.mainVersion);
                            resultMap.put("errMsg", "getPackageState:ok");
                            invokeResult(new TSLOperationResult(true, resultMap), tslModuleAdapterCallBack);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            super.onError(throwable);
                            HashMap resultMap = new HashMap();
                            resultMap.put("errMsg", "getPackageState:fail " + subPackage + " doUnArchiver fail");
                            invokeResult(new TSLOperationResult(false, resultMap), tslModuleAdapterCallBack);
                        }
                    });
        }
    }

    @Override
    public void updatePackage(final WXSDKInstance mWXSDKInstance, JSONObject params, final TSLModuleAdapterCallBack tslModuleAdapterCallBack) {
        // initParam returns null when the parameter is absent, and a null return simply ends the
        // call here.
        final String zipPath = (String) initParam(params,"updatePackage", "zipPath", tslModuleAdapterCallBack);
        if (zipPath == null) return;
        Object isPatchParam = initParam(params,"updatePackage", "isPatch", tslModuleAdapterCallBack);
        if (isPatchParam == null) return;
        // Boolean.valueOf(String) yields true only for "true" in any letter case, so a value such
        // as "1" or "yes" selects the full-archive path.
        final Boolean isPatch = Boolean.valueOf(isPatchParam.toString());
        if (isPatch == null) return;
        final File zipFile = new File(zipPath);
        // Only a patch must exist at this point; for a full archive, a missing file surfaces later
        // as an empty result from saveFile.
        if(!zipFile.exists() && isPatch){
            HashMap resultMap = new HashMap();
            resultMap.put("errMsg", "doUnArchiver:fail " + zipPath + " is not exists");
            invokeResult(new TSLOperationResult(false, resultMap), tslModuleAdapterCallBack);
            return;
        }
        final String subPackage = params.getString("packageName");
        final String subPackagePath = TSLFileUtil.getPackageDir(TextUtils.isEmpty(subPackage) ? "index" : subPackage);
        // The context must be an Activity for the permission request; the emitted Boolean is not
        // inspected, so whatever the request emits drives the chain.
        TSLRxjavaUtil.requestPermissionByFirstStep((Activity) mWXSDKInstance.getContext(),
                new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})
                .flatMap(new Function<Boolean, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Boolean aBoolean) throws Exception {
                        if(isPatch){
                            // Apply the binary patch to the current index.zip, then replace it
                            File savedZipFile = new File(subPackagePath + "newIndex.zip");
                            File oldZipFile = new File(subPackagePath + "index.zip");
                            if(!oldZipFile.exists()){
                                return Observable.error(new Throwable("patch fail oldZip is not exists"));
                            }
                            // The arguments are the old archive, the output file and the diff, in
                            // that order, and a return of 0 is the only value treated as success.
                            int result = TSLPatchUtil.getInstance().bspatch(oldZipFile.getAbsolutePath(), savedZipFile.getAbsolutePath(), zipPath);
                            if(result == 0){
                                // The old file is deleted before the rename so that index.zip is
                                // free for the new file. Its path string still names index.zip,
                                // which now holds the patched archive.
                                oldZipFile.delete();
                                savedZipFile.renameTo(new File(subPackagePath + "index.zip"));
                                return Observable.just(oldZipFile.getAbsolutePath());
                            }else {
                                return Observable.error(new Throwable("patch fail result:" + result));
                            }
                        } else {
                            // This local zipPath shadows the parameter and holds the saved copy's
                            // path; an empty result means the copy failed.
                            String zipPath = TSLFileUtil.saveFile(zipFile, subPackagePath, "index.zip");
                            if(TextUtils.isEmpty(zipPath)){
                                return Observable.error(new Throwable("savedFile fail"));
                            }
                            // The supplied archive is deleted only after it has been copied into
                            // the package directory.
                            zipFile.delete();
                            return Observable.just(zipPath);
                        }
                    }
                })
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String filePath) throws Exception {
                        // Both branches hand over an index.zip path, and it is extracted into the
                        // same package directory.
                        return TSLRxjavaUtil.doUnArchiver(filePath, subPackagePath);
                    }
                })
                .subscribe(new TSLObserver<String>() {
                    @Override
                    public void onNext(String destPath) {
                        // Only a patched update broadcasts "js_framework_reload" through
                        // LocalBroadcastManager.
                        if(isPatch){
                            LocalBroadcastManager.getInstance(mWXSDKInstance.getContext()).
                                    sendBroadcast(new Intent("js_framework_reload"));
                        }
                        // The config is reloaded after extraction so that a later getPackageState
                        // reports the new version.
                        TSLConfigUtil.loadConfig(subPackage);
                        HashMap resultMap = new HashMap();
                        resultMap.put("errMsg", "updatePackage:ok");
                        invokeResult(new TSLOperationResult(true, resultMap), tslModuleAdapterCallBack);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        HashMap resultMap = new HashMap();
                        resultMap.put("errMsg", "updatePackage:fail " + throwable.getMessage());
                        invokeResult(new TSLOperationResult(false, resultMap), tslModuleAdapterCallBack);
                    }
                });
    }
}
