package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for AndroidPdfViewer's PDFView (its pdfium natives can't load on a JVM): load() reads
 * the file on the main looper's next turn, takes the page count from the page tree (the largest
 * /Count of a /Type /Pages node, else the number of /Type /Page objects), reports it to onLoad and
 * shows the default page. Pages count from 0; jumpTo and a swipe report page changes. Nothing is
 * rendered.
 */
public class PDFView extends View {
    private static final Pattern PAGES_COUNT = Pattern.compile("/Type\\s*/Pages\\b[^>]*?/Count\\s+(\\d+)|/Count\\s+(\\d+)[^>]*?/Type\\s*/Pages\\b");
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int pageCount;
    private int currentPage = -1;
    private boolean swipeEnabled = true;
    private boolean swipeHorizontal;
    private float downPos;
    private OnDrawListener onDrawListener;
    private OnPageChangeListener onPageChangeListener;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public void jumpTo(int page) {
        if (pageCount == 0) return;
        page = Math.max(0, Math.min(pageCount - 1, page));
        if (page == currentPage) return;
        currentPage = page;
        invalidate();
        if (onPageChangeListener != null) onPageChangeListener.onPageChanged(page, pageCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled || pageCount == 0) return false;
        float pos = swipeHorizontal ? event.getX() : event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downPos = pos;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float threshold = (swipeHorizontal ? getWidth() : getHeight()) / 4f;
            if (pos - downPos < -threshold) jumpTo(currentPage + 1);
            else if (pos - downPos > threshold) jumpTo(currentPage - 1);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (onDrawListener != null && currentPage >= 0) {
            onDrawListener.onLayerDrawn(canvas, getWidth(), getHeight(), currentPage);
        }
    }

    /**
     * Reads the whole file and scans its text for page-tree entries, while the library gets its
     * page count from pdfium.
     */
    static int countPages(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int off = 0, n;
            while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0) off += n;
        }
        String text = new String(bytes, "ISO-8859-1");
        if (!text.startsWith("%PDF")) throw new IOException("not a PDF file: " + file);
        int count = 0;
        Matcher m = PAGES_COUNT.matcher(text);
        while (m.find()) {
            count = Math.max(count, Integer.parseInt(m.group(1) != null ? m.group(1) : m.group(2)));
        }
        if (count == 0) {
            m = PAGE.matcher(text);
            while (m.find()) count++;
        }
        return count;
    }

    public class Configurator {
        private final File file;
        private int defaultPage;
        private OnDrawListener onDraw;
        private OnLoadCompleteListener onLoad;
        private OnPageChangeListener onPageChange;
        private boolean enableSwipe = true;
        private boolean horizontal;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            enableSwipe = enable;
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            this.horizontal = horizontal;
            return this;
        }

        public Configurator onDraw(OnDrawListener listener) {
            onDraw = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChange = listener;
            return this;
        }

        public void load() {
            swipeEnabled = enableSwipe;
            swipeHorizontal = horizontal;
            onDrawListener = onDraw;
            onPageChangeListener = onPageChange;
            // Loading runs on the main looper's next turn, whereas the library decodes the
            // document in a background task.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        pageCount = countPages(file);
                    } catch (IOException e) {
                        // A failed load is only logged. This stub has no error listener, although
                        // the library's Configurator offers onError.
                        Log.e("PDFView", "load pdf error", e);
                        return;
                    }
                    currentPage = -1;
                    if (onLoad != null) onLoad.loadComplete(pageCount);
                    jumpTo(defaultPage);
                }
            });
        }
    }
}
