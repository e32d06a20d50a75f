/*
 * A horizontal bar view driven by calls from the download code. setProgress sets the bar's length,
 * and startIntro, success and fail set the state that picks its colour. Every setter calls
 * invalidate, so onDraw repaints from the latest progress and state.
 */
package com.obmerex.collect.download.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下载进度条：进度 0-100，成功绿色，失败红色
 */
public class ElsDownloadView extends View {
    private static final int STATE_IDLE = 0;
    private static final int STATE_DOWNLOADING = 1;
    private static final int STATE_SUCCESS = 2;
    private static final int STATE_FAIL = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;
    private int state = STATE_IDLE;

    public ElsDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startIntro() {
        state = STATE_DOWNLOADING;
        invalidate();
    }

    public void setProgress(float progress) {
        // Clamps to 0..100, so setProgress(150) stores 100 and setProgress(-5) stores 0.
        this.progress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    public void success() {
        state = STATE_SUCCESS;
        // Success forces a full bar whatever progress was last reported.
        progress = 100f;
        invalidate();
    }

    public void fail() {
        // Progress is left as it was, so the red bar stops where the download stopped.
        state = STATE_FAIL;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getHeight();
        // Idle and downloading both draw blue; only the two end states change colour.
        paint.setColor(state == STATE_FAIL ? Color.RED : state == STATE_SUCCESS ? Color.GREEN : Color.BLUE);
        // The bar is 8 px tall and centred vertically; its length scales with progress, e.g. a 400
        // px wide view at 25 draws 100 px.
        canvas.drawRect(0, h / 2f - 4, getWidth() * progress / 100f, h / 2f + 4, paint);
    }
}
