/*
 * Records microphone audio as AAC in MPEG-4 files under the cache root's "record" directory, each
 * named by the start time in milliseconds. startRecord creates a fresh MediaRecorder, releasing
 * the current one first when a recording is still active, and reports the file path. stopRecord
 * works from the fields that startRecord set (recorder, start time and path). It returns the
 * duration in whole seconds, or fails when one second or less has passed. Both calls request
 * storage and microphone permissions first.
 */
package com.lanrelor.mrdc.teslacore.module.adapter.iml;

import android.app.Activity;
import android.content.Context;
import android.media.MediaRecorder;

import com.lanrelor.mrdc.teslacore.module.adapter.TSLRecorderAdapterInterface;
import com.lanrelor.mrdc.teslacore.util.TSLFileUtil;
import com.lanrelor.mrdc.teslacore.util.TSLObserver;
import com.lanrelor.mrdc.teslacore.util.TSLRxjavaUtil;
import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;

import java.io.File;
import java.util.HashMap;

public class TSLRecorderAdapterIml extends TSLAdapterIml implements TSLRecorderAdapterInterface {

    private MediaRecorder mRecorder = null;
    /**
     * Set just before prepare, so the duration measured in stopRecord includes the prepare time.
     */
    private long startTime;
    private long timeInterval;
    private boolean isRecording;
    /**
     * The path of the latest recording, which stopRecord reports back.
     */
    private String filePath;

    @Override
    public void startRecord(final Context context, final TSLCallAdapterInterface tslCallAdapterInterface) {
        TSLRxjavaUtil.requestPermissionByFirstStep((Activity) context,
                new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO"})
                .subscribe(new TSLObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        File file = new File(TSLFileUtil.getCacheRootPath() + "record" + File.separator);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        filePath = file.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".mp4";
                        // A recording still in progress is released without being stopped, and its
                        // recorder is replaced.
                        if (isRecording) {
                            mRecorder.release();
                            mRecorder = null;
                        }
                        mRecorder = new MediaRecorder();
                        // MediaRecorder needs the audio source before the output format, and the
                        // output file and encoder after the format; changing this order makes the
                        // setters throw.
                        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                        mRecorder.setOutputFile(filePath);
                        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                        startTime = System.currentTimeMillis();
                        try {
                            mRecorder.prepare();
                            mRecorder.start();
                            // isRecording only becomes true once start succeeds, so a failed
                            // prepare leaves the flag as it was.
                            isRecording = true;
                            HashMap<String, Object> resultMap = new HashMap();
                            resultMap.put("tempFilePath", filePath);
                            resultMap.put("errMsg", "startRecord:ok");
                            tslCallAdapterInterface.success(resultMap);
                        } catch (Exception e) {
                            tslCallAdapterInterface.error("startRecord:fail " + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        tslCallAdapterInterface.error("startRecord:fail " + throwable.getMessage());
                    }
                });
    }

    @Override
    public void stopRecord(final Context context, final TSLCallAdapterInterface tslCallAdapterInterface) {
        TSLRxjavaUtil.requestPermissionByFirstStep((Activity) context,
                new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO"})
                .subscribe(new TSLObserver<Boolean>(){
                    @Override
                    public void onNext(Boolean aBoolean) {
                        // For example, a start time of 10000 and a current time of 12500 give 2500
                        // ms; this passes the check below and reports a duration of 2500 / 1000 =
                        // 2 through integer division. Exactly 1000 ms fails.
                        timeInterval = System.currentTimeMillis() - startTime;
                        if (mRecorder != null) {
                            try {
                                if (timeInterval > 1000) {
                                    // stop is only called on the branch that passed the check; the
                                    // short branch goes straight to release.
                                    mRecorder.stop();
                                    HashMap<String, Object> resultMap = new HashMap();
                                    resultMap.put("tempFilePath", filePath);
                                    resultMap.put("duration", timeInterval / 1000);
                                    resultMap.put("errMsg", "stopRecord:ok");
                                    tslCallAdapterInterface.success(resultMap);
                                } else {
                                    tslCallAdapterInterface.error("stopRecord:fail duration < 1s");
                                }
                                // The recorder is released and the fields are cleared on both
                                // branches, so another stop call reports mRecorder==null. An
                                // exception thrown above skips this step.
                                mRecorder.release();
                                mRecorder = null;
                                isRecording = false;
                            } catch (Exception e) {
                                tslCallAdapterInterface.error("stopRecord:stopRecord:fail " + e.getMessage());
                            }
                        } else {
                            tslCallAdapterInterface.error("stopRecord:fail mRecorder==null");
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        tslCallAdapterInterface.error("stopRecord:fail " + throwable.getMessage());
                    }
                });
    }
}
