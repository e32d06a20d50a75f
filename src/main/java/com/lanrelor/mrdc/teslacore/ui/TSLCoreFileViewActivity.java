/*
 * show starts the activity with path and type extras. onCreate puts a full-size reader view in a
 * plain frame and hands both extras to TSLDocumentFileUtil.showFile, and onDestroy stops the
 * reader.
 */
package com.lanrelor.mrdc.teslacore.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.lanrelor.mrdc.teslacore.util.TSLDocumentFileUtil;
import com.tencent.smtt.sdk.TbsReaderView;

/**
 * Shows a document (local path or http URL) in an X5 TbsReaderView.
 */
public class TSLCoreFileViewActivity extends Activity implements TbsReaderView.ReaderCallback {

    private TbsReaderView readerView;

    public static void show(Context context, String filePath, String fileType) {
        Intent intent = new Intent(context, TSLCoreFileViewActivity.class);
        intent.putExtra("filePath", filePath);
        intent.putExtra("fileType", fileType);
        // Starting an activity from a non-Activity context requires a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is built in code, so no layout resource is needed.
        FrameLayout root = new FrameLayout(this);
        readerView = new TbsReaderView(this, this);
        root.addView(readerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
        TSLDocumentFileUtil.showFile(this, getIntent().getStringExtra("filePath"), getIntent().getStringExtra("fileType"), readerView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the reader once the activity goes away, after the framework's own teardown.
        readerView.onStop();
    }

    @Override
    public void onCallBackAction(Integer action, Object actionCustomData, Object context) {
    }
}
