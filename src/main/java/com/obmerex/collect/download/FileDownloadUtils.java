/*
 * Downloads one URL into a file under an app storage directory on a background thread, and reports
 * progress, failure, completion and cancellation to a DownloadView and an optional
 * DownloadListener through a Handler. Callers get an instance, call setData to pick the URL, file
 * name and directory, then call start. setData creates a default dialog view when none is set. The
 * worker streams the response in 4096-byte buffers and checks a cancel flag before each write. An
 * existing file whose length equals the reported content length counts as already downloaded, and
 * isRunning keeps a second start from launching another thread.
 */
package com.obmerex.collect.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obmerex.collect.download.inter.DownloadListener;
import com.obmerex.collect.download.inter.DownloadView;
import com.obmerex.collect.download.view.DefaultDownloadDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * This class downloads the file which url and name you set.
 * <p>
 * how to use this class:</p>
 * <p>
 * FileDownloadUtils download=FileDownloadUtils.getInstance(Activity);</p>
 * <p>
 * download.setData(downloadUrl,fileName).start();</p>
 *
 */
public class FileDownloadUtils {
    /**
     * A new thread is created on each successful start call.
     */
    DownloadThread downloadThread;
    private String fileName;
    private String url;
    private File downloadFile;
    private DownloadView downloadView;
    /**
     * Overwritten by every getInstance call, which always builds a new instance.
     */
    static FileDownloadUtils fileUtils;
    //默认下载目录
    public static final String DEFAULT_DOWNLOAD_DIR = "downAppStoreDir";
    //下载目录
    public  String downloadFilePath = DEFAULT_DOWNLOAD_DIR;
    /**
     * 10*1024*2 = 20480 bytes; progress is posted once more than this has been read since the last
     * post, e.g. after the sixth 4096-byte buffer (24576 bytes).
     */
    public static final int UPDATA_NUMBER_SIZE = 10 * 1024 * 2;
    private static final int UPDATA_SIZE = 1;
    private static final int DOWN_LOAD_ERROR = 2;
    private static final int DOWN_LOAD_COMPLETE = 3;
    private static final int DOWN_LOAD_CANCEL = 4;
    /**
     * Static and shared by all instances; the constructor and getDefaultDownloadDir(Activity) set
     * it, and the static directory helpers read it, so one of them must run before those helpers
     * are called.
     */
    static Activity activity;
    public static final String TAG = "FileDownloadUtils";
    private DownloadListener listener;


    /**
     * Set by start on the calling thread and cleared by the worker when it finishes, so start can
     * refuse to run twice at once.
     */
    boolean isRunning;
    boolean isCancel;

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATA_SIZE://下载更新

                    // arg1 carries the total size from getContentLength and arg2 the bytes written
                    // so far.
                    double allSize = msg.arg1;
                    double downSize = msg.arg2;
                    // e.g. 5000 of 20000 bytes gives 25.0. getContentLength returns -1 when the
                    // length is unknown; then no share can be given and 0 is reported.
                    float percentage = allSize > 0 ? (float) (downSize * 100 / allSize) : 0;
                    percentage = Math.abs(percentage);
                    downloadView.setCurrentDown(percentage);
                    if (null != listener)
                        listener.updataDownload(percentage);
                    break;

                case DOWN_LOAD_ERROR://下载失败

                    downloadView.downFail();
                    if (null != listener)
                        listener.failDownload();
                    // Dropping the view after failure makes the next setData create a fresh
                    // default dialog, unless setDownloadView supplies one again.
                    downloadView = null;
                    break;
                case DOWN_LOAD_COMPLETE://下载完成
                    downloadView.downSuccess(downloadFile);
                    if (null != listener)
                        listener.endDownload(downloadFile.getAbsolutePath());
                    downloadView = null;
                    break;
                case DOWN_LOAD_CANCEL://下载取消
                    if (null != listener)
                        listener.cancelDownload();
                    // Deletes the partial file; on cancel only the listener is told and the view
                    // gets no callback.
                    if (downloadFile.exists()) {
                        downloadFile.delete();
                    }
                    downloadView = null;
                    break;
            }
        }
    };

    /**
     * Storing into the static field replaces the activity of any earlier instance.
     */
    private FileDownloadUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * 初始化FileDownloadUtils
     */
    public static FileDownloadUtils getInstance(Activity activity) {
        fileUtils = new FileDownloadUtils(activity);
        return fileUtils;
    }

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }



    /**
     * 获取下载文件存放目录
     * 为 setData(activity, url, fileName, downloadFilePath) 设置的目录
     * 若未设置过，就是默认的文件目录 getDefaultDownloadDir()
     */
    private File getDownloadDir() {
        return getDownLoadDirFile(downloadFilePath);
    }

    /**
     * 获取默认的下载文件的存放文件夹
     * 为当前activity.getExternalFilesDir("pdf")/DEFAULT_DOWNLOAD_DIR
     * 若sdcard没有挂载就是 activity.getFilesDir()/DEFAULT_DOWNLOAD_DIR 目录
     */
    public static File getDefaultDownloadDir() {
        return getDownLoadDirFile(DEFAULT_DOWNLOAD_DIR);
    }

    public static File getDefaultDownloadDir(Activity activity) {
        FileDownloadUtils.activity = activity;
        return getDownLoadDirFile(DEFAULT_DOWNLOAD_DIR);
    }
    /**
     * 下载目录
     */
    public static File getDownLoadDirFile(String subdir) {
        File downloadDir = null;
        String storageState = Environment.getExternalStorageState();
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            // Uses the external "pdf" directory when storage is mounted; otherwise uses internal
            // files storage.
            downloadDir = new File(activity.getExternalFilesDir("pdf"), subdir);
        } else {
            downloadDir = new File(activity.getFilesDir(), subdir);
        }
        if (!downloadDir.exists()) {
            if (!downloadDir.mkdirs()) {
                // When mkdirs fails, falls back to the internal files path without creating it;
                // downloadUpdataFile creates missing parent directories before writing.
                return new File(activity.getFilesDir(), subdir);
            }
        }

        return downloadDir;
    }


    /**
     * 设置下载数据
     *
     * @param url      下载地址
     * @param fileName 保存文件名
     */
    public FileDownloadUtils setData(String url, String fileName) {
        this.url = url;
        this.fileName = fileName;

        // The target path is fixed here from the current downloadFilePath; later changes only
        // apply at the next setData.
        downloadFile = new File(getDownloadDir(), fileName);


        // A view set earlier through setDownloadView is kept; the default dialog is built only
        // when none is set.
        if (downloadView == null)
            downloadView = new DefaultDownloadDialog(activity, this);

        return this;
    }
    /**
     * The activity parameter is only handed to the dialog, while the directory still comes from
     * the static activity; a null downloadFilePath keeps the current directory.
     */
    public FileDownloadUtils setData(Activity activity,String url, String fileName,String downloadFilePath) {
        this.url = url;
        this.fileName = fileName;
        if(downloadFilePath != null){
            this.downloadFilePath = downloadFilePath;
        }

        downloadFile = new File(getDownloadDir(), fileName);

        if (downloadView == null)
            downloadView = new DefaultDownloadDialog(activity, this);

        return this;
    }


    /**
     * 设置下载UI
     */
    public FileDownloadUtils setDownloadView(DownloadView downloadView) {
        this.downloadView = downloadView;
        return this;
    }


    /**
     * 发送更新数据

     * @param fullSize 文件完整数据大小
     * @param readSize 已读取数据
     */
    private void sendProgressMessage(Handler mHandler, int fullSize, int readSize) {
        Message message = mHandler.obtainMessage();
        message.what = UPDATA_SIZE;
        message.arg1 = fullSize;
        message.arg2 = readSize;
        mHandler.sendMessage(message);
    }

    /**
     * 开始下载
     */
    public void start() {
        // Fails before any thread starts if setData was never called.
        if (url == null || fileName == null)
            throw new IllegalArgumentException("download url or file name can't be null");
        if (isRunning) {
            Toast.makeText(activity, "正在下载，请稍后...", Toast.LENGTH_SHORT).show();
        } else {
            isCancel = false;
            downloadThread = new DownloadThread();
            downloadThread.start();
            // Set after the thread starts; the worker clears it in its finally block.
            isRunning = true;
        }
    }

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Only sets a flag. The download thread checks it before writing each buffer and then sends
     * DOWN_LOAD_CANCEL; the next start clears it.
     */
    public void cancel() {
        isCancel = true;
    }

    final class DownloadThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                downloadUpdataFile(url, downloadFile);
            } catch (Exception e) {
                e.printStackTrace();
                // Reached when the null-argument check throws before the inner try, or when
                // closing a stream throws in the finally block; the null-argument case sends no
                // handler message.
                isRunning = false;
            }
        }
    }


    /**
     * 下载文件
     */
    public void downloadUpdataFile(String downloadUrl, File destFile) throws Exception {
        int totalSize;// 文件总大小
        int downloadCount = 0;// 已经下载好的大小
        int updateCount = 0;// 上次更新进度后新下载的大小
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        HttpURLConnection httpUrl = null;
        // This check sits outside the try, so the exception reaches DownloadThread rather than
        // producing DOWN_LOAD_ERROR.
        if (downloadUrl == null || destFile == null) {
            throw new IllegalArgumentException("activity or downloadUrl or file can't be null");
        }
        try {
            URL url = new URL(downloadUrl);
            httpUrl = (HttpURLConnection) url.openConnection();
            // A connect or read timeout of 20 seconds raises an IOException, reported as
            // DOWN_LOAD_ERROR.
            httpUrl.setConnectTimeout(20000);
            httpUrl.setReadTimeout(20000);


            int statuCode = httpUrl.getResponseCode();
            // Any non-200 status lands in the general catch and is reported as DOWN_LOAD_ERROR.
            if (statuCode != HttpURLConnection.HTTP_OK) {
                throw new Exception("下载失败");
            }
            // 获取文件大小
            totalSize = httpUrl.getContentLength();

            // 创建文件
            if (destFile.exists()) {

                // E.g. an existing 20000-byte file with content length 20000 is reported complete
                // without reading the body; any other length deletes the file and downloads again.
                if (totalSize == destFile.length()) {
                    mHandler.sendEmptyMessage(DOWN_LOAD_COMPLETE);
                    //通知文件保存成功了
                    return;//跳出下载方法
                } else {
                    destFile.delete();//先删除原文件
                }
            }

            //文件夹不存在时创建
            if (!destFile.getParentFile().exists()) {
                destFile.getParentFile().mkdirs();
            }

            destFile.createNewFile();

            // 开始下载
            inputStream = httpUrl.getInputStream();
            // false opens the file for overwriting rather than appending.
            outputStream = new FileOutputStream(destFile, false);
            byte buffer[] = new byte[1024 * 4];
            int readsize;
            // read returns -1 at end of stream, which ends the loop.
            while ((readsize = inputStream.read(buffer)) > 0) {
                if (!isCancel) {
                    outputStream.write(buffer, 0, readsize);
                    downloadCount += readsize;
                    updateCount += readsize;
                    // 判断当前是否达到要更新ui的匹配数目
                    if (updateCount > UPDATA_NUMBER_SIZE) {
                        sendProgressMessage(mHandler, totalSize, downloadCount);
                        updateCount = 0;
                    }
                } else {
                    // Cancelling sends one message and returns; the finally block still closes the
                    // streams, and the handler deletes the file.
                    mHandler.sendEmptyMessage(DOWN_LOAD_CANCEL);
                    return;
                }
            }

            // Completion is reported only when no cancel was requested.
            if (!isCancel) {
                mHandler.sendEmptyMessage(DOWN_LOAD_COMPLETE);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(DOWN_LOAD_ERROR);
        } catch (IOException e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(DOWN_LOAD_ERROR);
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(DOWN_LOAD_ERROR);
        } finally {
            if (httpUrl != null) {
                httpUrl.disconnect();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            isRunning = false;
        }

    }

}
