package com.github.barteksc.pdfviewer.listener;

import android.graphics.Canvas;

/** Stand-in for AndroidPdfViewer (its pdfium natives can't load on a JVM): draw callback. */
public interface OnDrawListener {
    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
