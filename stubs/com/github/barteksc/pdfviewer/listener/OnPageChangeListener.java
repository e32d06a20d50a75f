package com.github.barteksc.pdfviewer.listener;

/** Stand-in for AndroidPdfViewer (its pdfium natives can't load on a JVM): page callback, pages from 0. */
public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
