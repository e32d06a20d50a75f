/*
 * Shows the local PDF named by the "pdf_file_path" intent extra in a horizontally swiped viewer,
 * with a page label and a seek bar kept in step. Dragging the seek bar jumps to a page, and each
 * page change moves the seek bar unless that change came from the drag. Reaching the last page
 * sets a flag, and both the back button and the back key return it as "pdf_read_result" with
 * result code 200. A loading dialog stays up until the viewer reports the document loaded.
 */
package com.obmerex.collect.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.obmerex.collect.R;
import com.obmerex.collect.utils.DialogHelper;

import java.io.File;

public class PDFClientActivity extends Activity implements OnDrawListener,OnLoadCompleteListener,OnPageChangeListener,SeekBar.OnSeekBarChangeListener{

    public static final String TAG = "PDFClientActivity";
    PDFView pdfView;

    TextView pageNum;

    SeekBar pageSeekBar;

    String pdf_file_path;

    int type;

    Dialog loadDialog;


    /**
     * Set by a user drag in onProgressChanged so that the page change it causes does not move the
     * seek bar again; onPageChanged clears it after every page change.
     */
    boolean isFromUser =false;

    int pageCount;

    /**
     * Stays 0 until the last page has been shown, then becomes 1 and stays 1; it is the value sent
     * back to the caller.
     */
    int isReadComplete = 0;


  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_pdf);
    init();
    initUI();
  }


  private void  init() {
        type = getIntent().getIntExtra("type",0);
        pdf_file_path = getIntent().getStringExtra("pdf_file_path");
    }

    private void initUI() {
        pdfView = findViewById(R.id.pdfView);
        pageNum = findViewById(R.id.pdf_page_num);
        pageSeekBar = findViewById(R.id.pdf_play_progress);
        findViewById(R.id.pdf_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("pdf_read_result", isReadComplete);
                setResult(200, intent);
                finish();
            }
        });
        // When the file is missing the method returns here, so no document is loaded, the seek bar
        // gets no listener and no loading dialog is shown.
        File file = new File(pdf_file_path);
        if(!file.exists()){
            return;
        }
        pdfView
                .fromFile(file)
                .defaultPage(0)
                .enableSwipe(true)
                .swipeHorizontal(true)
                .enableSwipe(true)
                .onDraw(this)
                .onLoad(this)
                .onPageChange(this)
                .load();
        pageSeekBar.setOnSeekBarChangeListener(this);
        loadDialog = DialogHelper.loadingDialog(this);
        loadDialog.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

  /**
   * The viewer calls this once the document is open; the page count stored here is what seek bar
   * drags are scaled against.
   */
  @Override
  public void loadComplete(int nbPages) {
    this.pageCount = nbPages;
      if (loadDialog.isShowing()){
          loadDialog.dismiss();
      }
  }

    @Override
    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

    }


    @Override
    public void onPageChanged(int page, int pageCount) {
        // Pages are zero-based, so page 2 of 10 shows "3/10" and, when not dragged, sets the seek
        // bar to 20.
        pageNum.setText((page + 1)+"/"+pageCount);
        if(!isFromUser){
            pageSeekBar.setProgress((int) ((1.0f * page /pageCount)*100));
        }
        isFromUser =false;
        // With 10 pages this fires on page 9, the last one.
        if(page == pageCount - 1){
            isReadComplete = 1;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser){
            isFromUser = true;
            // Converts the 0–100 progress to a page index, e.g. progress 50 with 10 pages gives
            // 5.0 and jumps to page 5.
            float jump_page = 1.0f*progress/100 * pageCount;
            pdfView.jumpTo((int) jump_page);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns the same result as the back button; other keys return false without
        // calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("pdf_read_result", isReadComplete);
            setResult(200, intent);
            finish();
            return true;
        }
        return false;
    }
}
