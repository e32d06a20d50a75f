/*
 * Lets code that holds only a Context get an activity result. start stores the callback in a
 * static map under a fresh id, then launches this activity with the target intent and that id.
 * onCreate forwards the target through startActivityForResult. onActivityResult looks the callback
 * up by id, removes it, finishes, and calls it once.
 */
package com.lanrelor.mrdc.teslacore.module.adapter.iml;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

/**
 * 无界面的中转页：替适配器以startActivityForResult打开目标页（图片选择、扫码），
 * 把结果交给适配器的回调后关闭。适配器只拿到Context，收不到onActivityResult。
 */
public class TSLResultProxyActivity extends Activity {

    public interface OnResultListener {
        void onResult(int resultCode, Intent data);
    }

    private static final String EXTRA_TARGET = "target";
    private static final String EXTRA_ID = "id";
    /**
     * Static so that the callback outlives the hop into a new activity; each entry lives from
     * start until its result arrives.
     */
    private static final SparseArray<OnResultListener> listeners = new SparseArray<>();
    private static int nextId = 1;

    /**
     * 打开目标页，结果到达时回调listener
     */
    public static void start(Context context, Intent target, OnResultListener listener) {
        int id;
        synchronized (listeners) {
            id = nextId++;
            listeners.put(id, listener);
        }
        Intent intent = new Intent(context, TSLResultProxyActivity.class)
                .putExtra(EXTRA_TARGET, target)
                .putExtra(EXTRA_ID, id);
        // Starting an activity from a non-Activity context requires a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; after a recreation the target is already open, and its result
        // still arrives here.
        if (savedInstanceState == null) {
            startActivityForResult((Intent) getIntent().getParcelableExtra(EXTRA_TARGET), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        OnResultListener listener;
        synchronized (listeners) {
            int id = getIntent().getIntExtra(EXTRA_ID, 0);
            listener = listeners.get(id);
            listeners.remove(id);
        }
        finish();
        if (listener != null) {
            listener.onResult(resultCode, data);
        }
    }
}
