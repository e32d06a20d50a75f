package com.github.barteksc.pdfviewer.listener;

/** Stand-in for AndroidPdfViewer (its pdfium natives can't load on a JVM): load callback. */
public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
