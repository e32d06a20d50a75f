/*
 * Opens PDFClientActivity on a small generated PDF, with the same extras WebClientActivity's
 * goPdfActivity uses, and drives the page counter by calling the seek bar's listener directly.
 * Leaving through the back button or the back key sets a result. Its "pdf_read_result" extra is 1
 * once the last page has been shown and 0 otherwise.
 */
package com.obmerex.collect.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.obmerex.collect.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** PDFClientActivity shows the PDF with page counter and seek bar and returns the read result. */
@RunWith(RobolectricTestRunner.class)
public class PDFClientActivityTest {

    static File writePdf(int pages) throws Exception {
        // Object 1 is the catalog and object 2 the page tree. Its Kids list objects 3 to 2 +
        // pages, and its /Count equals pages; for 3 pages the kids are "3 0 R 4 0 R 5 0 R". The
        // document has no xref table.
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n2 0 obj << /Type /Pages /Kids [");
        for (int i = 0; i < pages; i++) pdf.append(3 + i).append(" 0 R ");
        pdf.append("] /Count ").append(pages).append(" >> endobj\n");
        for (int i = 0; i < pages; i++) pdf.append(3 + i).append(" 0 obj << /Type /Page /Parent 2 0 R >> endobj\n");
        pdf.append("trailer << /Root 1 0 R >>\n%%EOF\n");
        // Every call writes pdf/course.pdf in the external files directory, overwriting the
        // previous one. ISO-8859-1 keeps one byte per character.
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("pdf");
        File file = new File(dir, "course.pdf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(pdf.toString().getBytes("ISO-8859-1"));
        }
        return file;
    }

    /** Started as WebClientActivity.goPdfActivity starts it. */
    private ActivityController<PDFClientActivity> open(File pdf) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFClientActivity.class)
                .putExtra("type", 1).putExtra("pdf_file_path", pdf.getAbsolutePath());
        // setup() runs create, start and resume. Idling the looper lets posted work, such as
        // counting pages, finish before the counter is read.
        ActivityController<PDFClientActivity> controller = Robolectric.buildActivity(PDFClientActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void seekingToTheLastPageReportsTheDocumentAsRead() throws Exception {
        PDFClientActivity activity = open(writePdf(3)).get();
        TextView counter = activity.findViewById(R.id.pdf_page_num);
        assertEquals("1/3", counter.getText().toString());

        SeekBar seekBar = activity.findViewById(R.id.pdf_play_progress);
        // Progress 100 with fromUser true maps to the last page, 3 of 3. Below, 40 maps to page 2.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 100, true);
        assertEquals("3/3", counter.getText().toString());

        activity.findViewById(R.id.pdf_back).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The back button returns result code 200 with read result 1, because the last page was
        // reached.
        assertEquals(200, shadow.getResultCode());
        assertEquals(1, shadow.getResultIntent().getIntExtra("pdf_read_result", -1));
    }

    @Test
    public void leavingBeforeTheLastPageReportsUnread() throws Exception {
        PDFClientActivity activity = open(writePdf(3)).get();
        SeekBar seekBar = activity.findViewById(R.id.pdf_play_progress);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 40, true);
        assertEquals("2/3", ((TextView) activity.findViewById(R.id.pdf_page_num)).getText().toString());

        // Leaving by the back key from page 2 yields read result 0. The key event is passed as
        // null.
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("pdf_read_result", -1));
    }
}
