/*
 * Shows a full-screen, swipeable, zoomable gallery of the image URLs from the launching intent,
 * opening at the page whose URL equals the current extra. A ViewPager with an inline adapter
 * builds one PhotoView per page and loads it with Glide. When the long-press flag is set, a long
 * press calls save. save asks TSLImageAdapterIml for the image's local path and then asks it to
 * write that file to the photo album. The outcome appears as a toast through the Result callback,
 * which is posted to the UI thread.
 */
package com.lanrelor.mrdc.teslacore.module.adapter.iml;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;

import java.util.ArrayList;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;

/**
 * 图片预览：左右滑动、双指缩放，从current开始；可长按保存到相册
 */
public class TSLImagePreviewActivity extends Activity {

    /**
     * These are the intent extra keys a caller must use: EXTRA_URLS holds a String ArrayList,
     * EXTRA_CURRENT holds a String that is matched against that list, and EXTRA_LONG_PRESS_SAVE
     * holds a boolean that defaults to false.
     */
    public static final String EXTRA_URLS = "urls";
    public static final String EXTRA_CURRENT = "current";
    public static final String EXTRA_LONG_PRESS_SAVE = "isLongPressSaveImage";

    /**
     * A single adapter instance serves every save from this screen, for both the local-path lookup
     * and the album write.
     */
    private final TSLImageAdapterIml imageAdapter = new TSLImageAdapterIml();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> urls = getIntent().getStringArrayListExtra(EXTRA_URLS);
        final boolean longPressSave = getIntent().getBooleanExtra(EXTRA_LONG_PRESS_SAVE, false);
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The page count equals the list size, so an empty list gives a pager with no
                // pages.
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the PhotoView itself as the page key, so an identity
                // comparison is enough here.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final String url = urls.get(position);
                PhotoView view = new PhotoView(container.getContext());
                Glide.with(TSLImagePreviewActivity.this).load(url).into(view);
                // The listener is attached only when the flag is true; otherwise a long press on a
                // page does nothing.
                if (longPressSave) {
                    view.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            save(url);
                            // Returning true consumes the long press so that no other handling
                            // follows it.
                            return true;
                        }
                    });
                }
                // The pager expects instantiateItem to add the view itself, and destroyItem later
                // removes this same object.
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // indexOf returns -1 when the current URL is null or not in the list, and Math.max turns
        // that into page 0. For example, with urls [a, b, c], current b opens page 1 and current z
        // opens page 0.
        pager.setCurrentItem(Math.max(0, urls.indexOf(getIntent().getStringExtra(EXTRA_CURRENT))));
        setContentView(pager);
    }

    /**
     * 取得本地路径（网络图片先下载）后保存到相册
     */
    private void save(String url) {
        // The lookup callback extends Result, so a failed lookup falls through to Result's error
        // methods and shows the failure toast. Only the map form of success continues, passing on
        // the map's path entry.
        imageAdapter.getImageInfo(this, url, new Result() {
            @Override
            public void success(Map<String, Object> result) {
                // The album write reports to a plain Result: success(String) shows the success
                // toast, and the empty map success shows nothing.
                imageAdapter.saveImageToPhotosAlbum(TSLImagePreviewActivity.this, (String) result.get("path"), new Result());
            }
        });
    }

    /**
     * Maps callback outcomes to toasts. Both error forms show the failure text and success(String)
     * shows the success text. The map form is empty and is overridden only by the lookup callback
     * in save.
     */
    private class Result implements TSLCallAdapterInterface {
        @Override
        public void success(Map<String, Object> result) {
        }

        @Override
        public void success(String msg) {
            toast("保存图片成功");
        }

        @Override
        public void error(Map<String, Object> result) {
            toast("保存图片失败");
        }

        @Override
        public void error(String msg) {
            toast("保存图片失败");
        }
    }

    private void toast(final String msg) {
        // Posting to the main thread lets the toast be shown whichever thread invokes the
        // callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TSLImagePreviewActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
