/*
 * Shows a full-width dialog pinned to the bottom of the screen with save and cancel actions for
 * one image path. Save builds download parameters from the path and picks a file in the cache root
 * named after the path's last segment. If that file already exists it goes straight to the image
 * adapter's album save; otherwise the net adapter downloads it first. Each download or save
 * outcome ends in completeToast, which shows a message and dismisses the dialog on the activity's
 * UI thread. Cancel only dismisses.
 */
package com.lanrelor.mrdc.tslimage.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lanrelor.mrdc.teslacore.module.TSLModuleAdapterManager;
import com.lanrelor.mrdc.teslacore.net.DownloadCallbackInterface;
import com.lanrelor.mrdc.teslacore.net.DownloadModuleAdapterCallBack;
import com.lanrelor.mrdc.teslacore.net.NetParams;
import com.lanrelor.mrdc.teslacore.net.RequestModuleAdapterCallBack;
import com.lanrelor.mrdc.teslacore.util.TSLFileUtil;
import com.lanrelor.mrdc.tslimage.R;
import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;

import java.io.File;
import java.util.Map;

import okhttp3.Headers;

public class MenuDialog extends Dialog implements View.OnClickListener {
    /**
     * Activity used for UI-thread posting, as the toast context and as the host passed to the
     * album save.
     */
    private Activity mActivity;
    /**
     * Remote image path, used both as the download url and to derive the cached file name.
     */
    private String mPath;

    public MenuDialog(@NonNull Context context, Activity activity,String path) {
        super(context, R.style.menuDialogTransparent);
        this.mActivity=activity;
        this.mPath=path;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_popup_menu);
        Window window = this.getWindow();
        // MATCH_PARENT width plus bottom gravity makes the dialog span the screen width at its
        // bottom edge.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(params);
        TextView save = (TextView) findViewById(R.id.tv_save);
        TextView cancel = (TextView) findViewById(R.id.tv_cancel);
        save.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    private void downloadFile() {

        JSONObject params = new JSONObject();
        params.put("url", mPath);

        // The callback is built with null arguments only to turn the url map into NetParams; a
        // null result ends the save silently, with no toast and the dialog left open.
        DownloadModuleAdapterCallBack moduleAdapterCallBack = new DownloadModuleAdapterCallBack(null, null, null);
        NetParams netParams = moduleAdapterCallBack.getNetParams(params, RequestModuleAdapterCallBack.Type.download);
        if (netParams == null) {
            return;
        }

        //获取文件名
        String fileName = mPath.substring(mPath.lastIndexOf("/") + 1);

        // The name is the text after the last '/', so "a/b/pic.png" gives "pic.png" and a path
        // with no '/' is used whole; different urls ending in the same name share one cached file.
        File loadFile = new File(TSLFileUtil.getCacheRootPath(), fileName);
        netParams.setFilePath(loadFile.getAbsolutePath());

        //检查本地文件是否已经存在
        if (new File(netParams.getFilePath()).exists()) {
            // A cached file skips the network entirely and is saved straight to the album.
            saveToAlbum(netParams.getFilePath());
            return;
        }

        // The download is asynchronous, so the dialog stays open until a callback reaches
        // completeToast.
        TSLModuleAdapterManager.getInstance().getTSLNetAdapter().download(netParams, new DownloadCallbackInterface() {
            @Override
            public void onSuccess(String netUrl, int statusCode, Headers headers) {
                //保存到系统相册
                saveToAlbum(netUrl);
            }

            @Override
            public void onFail(String netUrl, int statusCode, Headers headers) {
                // A failed download ends the flow here; the album is not touched.
                completeToast("下载图片失败");
            }

            @Override
            public void onProgress(int totalSize, int downSize, int percent) {
                //下载过程中回调
            }
        });
    }

    /**
     * 保存到系统相册
     */
    private void saveToAlbum(String netUrl) {
        // Both success overloads show the same message and both error overloads show the same
        // failure, so the result payload is ignored.
        TSLModuleAdapterManager.getInstance().getTslImageAdapter()
                .saveImageToPhotosAlbum(mActivity, netUrl, new TSLCallAdapterInterface() {
            @Override
            public void success(String result) {
                completeToast("保存图片成功");
            }

            @Override
            public void success(Map<String, Object> map) {
                completeToast("保存图片成功");
            }

            @Override
            public void error(String errorMessage) {
                completeToast("保存图片失败");
            }

            @Override
            public void error(Map<String, Object> map) {
                completeToast("保存图片失败");
            }
        });
    }


    /**
     * Posts to the UI thread so callbacks arriving on any thread can show the toast, then
     * dismisses the dialog after showing it.
     */
    public void completeToast(String msg) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Ids other than save and cancel are ignored.
        int id = v.getId();
        if (id == R.id.tv_save) {
            downloadFile();
        } else if (id == R.id.tv_cancel) {
            MenuDialog.this.dismiss();
        }
    }
}
