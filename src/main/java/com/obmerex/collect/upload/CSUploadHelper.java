/*
 * Uploads local files to Tencent COS and reports results to a CSUploadContract.View on the main
 * thread. uploadFiles stores the sign, bucket and appId from a JSON object in static fields and
 * posts the file list to a worker HandlerThread. For each file not yet uploaded, the worker starts
 * its own thread that sends a put request. The COS listener posts each success or failure back to
 * a main-looper handler, which calls the View. onDestory drops the view and the signature, so
 * later results and uploads go nowhere.
 */
package com.obmerex.collect.upload;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.squareup.okhttp.MediaType;
import com.tencent.cos.model.COSRequest;
import com.tencent.cos.model.COSResult;
import com.tencent.cos.model.PutObjectRequest;
import com.tencent.cos.model.PutObjectResult;
import com.tencent.cos.task.listener.IUploadTaskListener;
import com.tencent.cos.utils.FileUtils;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.data.FileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CSUploadHelper implements CSUploadContract.Presenter {
    private CSUploadContract.View mView;
    private Context mContext;

    private HandlerThread mThread;
    private Handler mHandler;

    private Handler mMainHandler;

    /**
     * Codes handled by the worker handler.
     */
    private static final int THREAD_UPLAOD_ONEFILE = 2;
    private static final int THREAD_UPLAOD_FILES = 3;

    /**
     * Codes the worker posts to the main handler when no signature is set; the main handler
     * reports both as "no sign".
     */
    private static final int THREAD_GET_SIG = 102;
    private static final int THREAD_GETSIG_UPLOAD_ONEFILE = 103;
    private static final int THREAD_GETSIG_UPLOAD_FILES = 104;

    /**
     * Codes handled by the main-looper handler to reach the View.
     */
    private static final int MAIN_CALL_BACK_ONEFILE = 100;
    private static final int MAIN_PROCESS = 101;
    private static final int MAIN_CALL_BACK_FILES = 105;
    private static final int MAIN_CALL_BACK_FAILED = 106;
    private static final MediaType MEDIA_TYPE_JSON = MediaType
            .parse("application/x-www-form-urlencoded; charset=utf-8");
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private ArrayList<UploadAccessory1> uploadAccessories;
    private UploadAccessory1 uploadAccessory1;
    BizService bizService;
    /**
     * Static, so every instance shares the last object passed to uploadFiles.
     */
    public static JSONObject signObject;

    /**
     * Shared by all instances and threads: uploadFiles writes these, and the upload threads read
     * sig and bucket when they build each request.
     */
    private static String sig;
    private static String appid;
    private static String bucket;

    /**
     * Rewritten for each file; doUploadFiles copies it into a local before its thread starts.
     */
    String tmpPath;

    public CSUploadHelper(Context context, CSUploadContract.View view) {
        mContext = context;
        mView = view;

        mThread = new HandlerThread("upload");
        mThread.start();

        // Worker handler: it runs the upload calls off the main thread and passes isMain as true,
        // so a missing signature is reported back.
        mHandler = new Handler(mThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case THREAD_UPLAOD_ONEFILE:
                        UploadAccessory1 data = (UploadAccessory1) msg.obj;
                        doUploadOneFile(data, true);
                        break;
                    case THREAD_UPLAOD_FILES:
                        ArrayList<UploadAccessory1> datas = (ArrayList<UploadAccessory1>) msg.obj;
                        doUploadFiles(datas, true);
                        break;
                }
                return false;
            }
        });

        // Moves results from COS callback threads onto the UI thread before they reach the View.
        mMainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // onDestory drops the view; an upload that answers after it has no one to tell.
                if (mView == null) {
                    return false;
                }
                switch (msg.what) {
                    case MAIN_CALL_BACK_ONEFILE:
                        UploadAccessory1 data = (UploadAccessory1) msg.obj;
                        mView.onUploadResult(data);
                        break;
                    case MAIN_CALL_BACK_FAILED:
                        String errLog = (String) msg.obj;
                        mView.onUploadFailed(errLog);
                        break;
                    case MAIN_CALL_BACK_FILES:
                        ArrayList<UploadAccessory1> datas = (ArrayList<UploadAccessory1>) msg.obj;
                        mView.onUploadResult(datas);
                        break;
                    case THREAD_GETSIG_UPLOAD_ONEFILE:
                    case THREAD_GETSIG_UPLOAD_FILES:
                        mView.onUploadFailed("no sign");
                        break;
                }
                return false;
            }
        });

        bizService = BizService.instance();
    }

    /**
     * Copies in 1444-byte chunks and prints the running total; a 3000-byte file prints 1444, 2888,
     * 3000. It returns true also when the source does not exist, copying nothing, and false only
     * when an exception is thrown.
     */
    public boolean copyFile(String oldPath, String newPath) {
        try {
            File file = new File(oldPath);
            if (file.exists()) {
                InputStream inStream = new FileInputStream(oldPath); // 读入原文件
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                int length;
                int bytesum = 0;
                while ((length = inStream.read(buffer)) != -1) {
                    bytesum += length; // 字节数 文件大小
                    System.out.println(bytesum);
                    fs.write(buffer, 0, length);
                }
                inStream.close();
                fs.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;

        }
        return true;

    }

    private void doUploadOneFile(final UploadAccessory1 uploadAccessory1, boolean isMain) {
        // With no signature, the upload stops here; the failure is reported only when isMain is
        // true.
        if (TextUtils.isEmpty(sig)) {
            if (isMain) {
                Message msg = new Message();
                msg.obj = uploadAccessory1;
                msg.what = THREAD_GETSIG_UPLOAD_ONEFILE;
                mMainHandler.sendMessage(msg);
            }
            return;
        }
        tmpPath = uploadAccessory1.getLocalPath();
        // On devices whose manufacturer is "Xiaomi", the file is copied to path + "_tmp" and the
        // copy is uploaded instead.
        if ("Xiaomi".equals(Build.MANUFACTURER)) {
            tmpPath = uploadAccessory1.getLocalPath() + "_tmp";
            copyFile(uploadAccessory1.getLocalPath(), tmpPath);
        }
        // The client must exist before putObject; this call creates it only the first time.
        bizService.init(mContext.getApplicationContext(), "sh", appid, bucket);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String cosPath = "/" + FileUtils.getFileName(tmpPath);
                putObjectForSamllFile(bizService, cosPath, tmpPath, uploadAccessory1, null);
            }
        }).start();
    }

    private void doUploadFiles(final ArrayList<UploadAccessory1> paths, boolean isMain) {
        if (TextUtils.isEmpty(sig)) {
            if (isMain) {
                Message msg = new Message();
                msg.obj = paths;
                msg.what = THREAD_GETSIG_UPLOAD_FILES;
                mMainHandler.sendMessage(msg);
            }
            return;
        }
        // Entries with no local path, or with an access URL already set, are skipped, so a repeat
        // call uploads only what is still pending.
        for (final UploadAccessory1 filePatah : paths) {
            if (TextUtils.isEmpty(filePatah.getLocalPath())) {
                continue;
            }
            if (!TextUtils.isEmpty(filePatah.getAccessory_url())) {
                continue;
            }
            tmpPath = filePatah.getLocalPath();
            if ("Xiaomi".equals(Build.MANUFACTURER)) {
                tmpPath = tmpPath + "_tmp";
                copyFile(filePatah.getLocalPath(), tmpPath);
            }
            bizService.init(mContext.getApplicationContext(), "sh", appid, bucket);
            // 每个线程使用本次循环的路径，避免被后续循环覆盖
            final String srcPath = tmpPath;
            // Each file gets its own thread, so uploads run concurrently and their results arrive
            // in any order. With three pending files that all succeed, the View gets the list
            // three times.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String cosPath = "/" + FileUtils.getFileName(srcPath);
                    putObjectForSamllFile(bizService, cosPath, srcPath, filePatah, paths);
                }
            }).start();
        }

    }

    /**
     * 简单上传
     *
     * @param bizService
     * @param cosPath
     * @param srcPath
     * @param uploadAccessory
     * @param mlist
     */
    public void putObjectForSamllFile(BizService bizService, String cosPath, String srcPath,
                                      final UploadAccessory1 uploadAccessory, final List<UploadAccessory1> mlist) {
        // Builds one put request from the static bucket and sig plus the given paths, then starts
        // it on the calling thread.
        PutObjectRequest putObjectRequest = new PutObjectRequest();
        putObjectRequest.setBucket(bucket); // bucket名称
        putObjectRequest.setCosPath(cosPath); // 对象在COS上的路径
        // Asks COS to process the stored object by the fixed image rule in this header.
        putObjectRequest.setCustomerHeaders("Pic-Operations",
                "{\"rules\":[{\"fileid\":\"tpg_test.tpg\",\"rule\":\"imageView2/format/tpg\"}]}");
        putObjectRequest.setSrcPath(srcPath); // 本地文件路径

        putObjectRequest.setSign(sig);
        // 设置回调监听器
        putObjectRequest.setListener(new IUploadTaskListener() {

            @Override
            public void onSuccess(COSRequest request, COSResult result) {
                PutObjectResult putObjectResult = (PutObjectResult) result;
                // The URL is written into the shared object before posting, so a posted list
                // already shows this file as done.
                uploadAccessory.setAccessory_url(putObjectResult.access_url);
                Message msg = new Message();
                // A null mlist means a single-file upload, so only that file is sent; otherwise
                // the whole list is sent.
                msg.what = mlist == null ? MAIN_CALL_BACK_ONEFILE : MAIN_CALL_BACK_FILES;
                msg.arg1 = 0;
                if (mlist == null) {
                    msg.obj = uploadAccessory;
                } else {
                    msg.obj = mlist;
                }
                mMainHandler.sendMessage(msg);

                String resultLog = " 上传结果： ret=" + putObjectResult.code + "; msg =" + putObjectResult.msg + "\n";
                resultLog += " access_url= " + ((putObjectResult.access_url == null) ? "null" : putObjectResult.access_url)
                        + "\n";
                resultLog += " resource_path= "
                        + ((putObjectResult.resource_path == null) ? "null" : putObjectResult.resource_path) + "\n";
                resultLog += " url= " + ((putObjectResult.url == null) ? "null" : putObjectResult.url);
                resultLog += "image_info =" +  putObjectResult.imageInfo;

            }

            @Override
            public void onFailed(COSRequest request, COSResult result) {
                // The View receives only the fixed text "upload failed"; the code, message and
                // request id stay in this local string.
                String errorLog = "上传出错： ret =" + result.code + "; msg =" + result.msg + "; requestId ="
                        + result.requestId;
                Message msg = new Message();
                msg.what = MAIN_CALL_BACK_FAILED;
                msg.arg1 = -1;
                msg.obj = "upload failed";
                mMainHandler.sendMessage(msg);
            }

            @Override
            public void onProgress(COSRequest request, long currentSize, long totalSize) {

            }

            // A cancelled upload reaches the View in the same way as a failed one.
            @Override
            public void onCancel(COSRequest request, COSResult result) {
                String errorLog = "上传出错： ret =" + result.code + "; msg =" + result.msg;
                Message msg = new Message();
                msg.what = MAIN_CALL_BACK_FAILED;
                msg.arg1 = -1;
                msg.obj = "upload failed";
                mMainHandler.sendMessage(msg);
            }
        });
        // 调用上传
        bizService.cosClient.putObject(putObjectRequest);
    }

    /**
     * The JSON must hold "sign", "bucket" and "appId", read in that order. A missing key throws
     * JSONException, which is caught: the fields read before it are updated, the rest keep their
     * old values. A null object throws NullPointerException to the caller.
     */
    public void uploadFiles(ArrayList<UploadAccessory1> uploadAccessories, JSONObject object) {
        signObject = object;
        try {
            sig = signObject.getString("sign");
            bucket = signObject.getString("bucket");
            appid = signObject.getString("appId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Message msg = new Message();
        msg.what = THREAD_UPLAOD_FILES;
        msg.obj = uploadAccessories;
        mHandler.sendMessage(msg);
    }

    /**
     * Clearing mView makes the main handler drop pending results. sig is cleared too, so a later
     * upload stops at the signature check before it touches the cleared context.
     */
    public void onDestory() {
        mView = null;
        mContext = null;

        sig = null;
        appid = null;
    }

    /**
     * Adapter for the other Tencent upload listener: a success stores fileInfo.url on the
     * accessory and passes it to csUploadSuccess, and a failure forwards its code and message.
     * Progress and state changes are ignored.
     */
    abstract class CSUploadTaskListener implements com.tencent.upload.task.IUploadTaskListener {
        private UploadAccessory1 uploadAccessory1;

        public CSUploadTaskListener(UploadAccessory1 uploadAccessory1) {
            this.uploadAccessory1 = uploadAccessory1;
        }

        @Override
        public void onUploadProgress(long totalSize, long sendSize) {
        }

        @Override
        public void onUploadSucceed(FileInfo fileInfo) {
            uploadAccessory1.setAccessory_url(fileInfo.url);
            csUploadSuccess(uploadAccessory1);
        }

        @Override
        public void onUploadStateChange(ITask.TaskState taskState) {

        }

        @Override
        public void onUploadFailed(final int errorCode, final String errorMessage) {
            csUploadFailed(errorCode, errorMessage);
        }

        protected abstract void csUploadFailed(int errorCode, String errorMessage);

        public abstract void csUploadSuccess(UploadAccessory1 uploadAccessory1);

    }
}
