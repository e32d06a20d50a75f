/*
 * Exercises the tsl-image module on a bare activity, with no Weex page: choosing images,
 * previewing them, reading image info and saving to the album. Picking goes through
 * TSLResultProxyActivity, which the pick helper builds from the intent the page started, and which
 * then answers the picker it launched. Each chooseImage call is therefore followed by pick before
 * ok or fail is awaited. Images are real PNGs that png writes to the cache dir, and the album is a
 * ContentProvider under the media store authority that records what the module inserts and writes.
 */
package com.lanrelor.mrdc.teslacore.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLImagePreviewActivity;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLResultProxyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

@RunWith(RobolectricTestRunner.class)
public class TSLCoreImageUtilModuleTest {

    /**
     * Both recorders collect the answers of every call in a test, and each assertion awaits the
     * answer of the call just made.
     */
    private final TslAppModules.Rec ok = new TslAppModules.Rec(), fail = new TslAppModules.Rec();
    private Activity page;
    private TSLCoreImageUtilModule image;

    @Before
    public void setUp() throws Exception {
        // A plain activity built with setup() hosts the module, which is looked up by its name
        // tsl-image.
        page = Robolectric.buildActivity(Activity.class).setup().get();
        image = TslAppModules.module("tsl-image", page);
    }

    /**
     * Writes a blank w×h ARGB PNG at full quality into the cache dir, giving the module a
     * decodable image of known size.
     */
    private File png(String name, int w, int h) throws Exception {
        File f = new File(page.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Plays the picker: the proxy page opens it for a result, and it answers with data. */
    private Intent pick(int resultCode, Intent data) {
        // The page starts the proxy, not the picker; the proxy is then created from that intent,
        // and during create it launches the picker for a result.
        Intent proxy = shadowOf(page).getNextStartedActivity();
        assertEquals(TSLResultProxyActivity.class.getName(), proxy.getComponent().getClassName());
        Activity p = Robolectric.buildActivity(TSLResultProxyActivity.class, proxy).create().get();
        ShadowActivity.IntentForResult picker = shadowOf(p).getNextStartedActivityForResult();
        shadowOf(p).receiveResult(picker.intent, resultCode, data);
        // The proxy finishes once it has passed the result on, so no proxy stays on top of the
        // page.
        assertTrue(p.isFinishing());
        // The picker's intent is returned so callers can check the options passed to it.
        return picker.intent;
    }

    @Test
    public void chooseImageAnswersTempFilePathsFromThePicker() throws Exception {
        // count 3 selects multi mode with up to three images, and filePaths preselects
        // '/sdcard/a.jpg'.
        image.chooseImage(JSONObject.parseObject("{count:3,filePaths:['/sdcard/a.jpg']}"), ok, fail, null);
        ArrayList<String> chosen = new ArrayList<>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.png"));
        Intent picker = pick(Activity.RESULT_OK, new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, chosen));
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(3, picker.getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 0));
        assertEquals(MultiImageSelectorActivity.MODE_MULTI, picker.getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, -1));
        assertEquals(Arrays.asList("/sdcard/a.jpg"), picker.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST));
        // Without compress, the picked paths are answered unchanged as tempFilePaths.
        Map<String, Object> res = ok.await();
        assertEquals(chosen, res.get("tempFilePaths"));
        assertEquals("chooseImage:ok", res.get("errMsg"));

        // compress < 1: each picked image is re-encoded as a JPEG copy
        image.chooseImage(JSONObject.parseObject("{count:1,compress:0.5}"), ok, fail, null);
        File big = png("big.png", 40, 30);
        picker = pick(Activity.RESULT_OK, new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, new ArrayList<>(Arrays.asList(big.getPath()))));
        // count 1 switches the picker to single mode.
        assertEquals(MultiImageSelectorActivity.MODE_SINGLE, picker.getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, -1));
        List<String> paths = (List<String>) ok.await().get("tempFilePaths");
        // The 40×30 PNG comes back as a non-empty .jpg file instead of the original path.
        assertTrue(paths.get(0).endsWith(".jpg") && new File(paths.get(0)).length() > 0);

        // With empty options, a cancelled picker is answered on fail with 'cancel' and never on
        // ok.
        image.chooseImage(new JSONObject(), ok, fail, null);
        pick(Activity.RESULT_CANCELED, null);
        assertEquals("chooseImage:fail cancel", fail.await().get("errMsg"));
        assertTrue(ok.none());
    }

    @Test
    public void previewInfoAndSaveToAlbum() throws Exception {
        // current '/b.png' is the second url, so the viewer is expected to open at index 1.
        image.previewImage(JSONObject.parseObject("{urls:['/a.png','/b.png'],current:'/b.png'}"), ok, fail, null);
        assertEquals("previewImage:ok", ok.await().get("errMsg"));
        Intent preview = shadowOf(page).getNextStartedActivity();
        assertEquals(TSLImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(Arrays.asList("/a.png", "/b.png"), preview.getStringArrayListExtra("urls"));
        assertEquals("/b.png", preview.getStringExtra("current"));
        Activity shown = Robolectric.buildActivity(TSLImagePreviewActivity.class, preview).setup().get();
        // The pager is the first child of the content view, and its adapter holds one page per
        // url.
        ViewPager pager = (ViewPager) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // An empty urls list fails with the module's message, trailing space included.
        image.previewImage(JSONObject.parseObject("{urls:[]}"), ok, fail, null);
        assertEquals("previewImage:fail urls is null ", fail.await().get("errMsg"));

        File f = png("pic.png", 30, 20);
        image.getImageInfo(JSONObject.parseObject("{src:'" + f + "'}"), ok, fail, null);
        Map<String, Object> info = ok.await();
        // width and height are the pixel size passed to png, type is the format name, and path
        // echoes src.
        assertEquals(30, info.get("width"));
        assertEquals(20, info.get("height"));
        assertEquals("png", info.get("type"));
        assertEquals(f.getPath(), info.get("path"));
        // A file that does not exist in the cache dir is answered on fail.
        image.getImageInfo(JSONObject.parseObject("{src:'" + new File(page.getCacheDir(), "none.png") + "'}"), ok, fail, null);
        assertTrue(((String) fail.await().get("errMsg")).startsWith("getImageInfo:fail"));

        // Registering the provider under MediaStore.AUTHORITY routes the module's insert and
        // openFile calls to it.
        AlbumProvider album = Robolectric.setupContentProvider(AlbumProvider.class, MediaStore.AUTHORITY);
        image.saveImageToPhotosAlbum(JSONObject.parseObject("{filePath:'" + f + "'}"), ok, fail, null);
        assertEquals("saveImageToPhotosAlbum:ok", ok.await().get("errMsg"));
        // The row is inserted into external images with the file's name and the image/png type.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, album.uri);
        assertEquals("pic.png", album.values.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals("image/png", album.values.getAsString(MediaStore.Images.Media.MIME_TYPE));
        // The bytes written through openFile equal the source file's bytes, so the image is copied
        // unchanged.
        assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(album.file.toPath()));
        // A path that does not exist is answered on fail.
        image.saveImageToPhotosAlbum(JSONObject.parseObject("{filePath:'/none.png'}"), ok, fail, null);
        assertTrue(((String) fail.await().get("errMsg")).startsWith("saveImageToPhotosAlbum:fail"));
        assertTrue(ok.none());
    }

    /** The system's media store: keeps the inserted row and the bytes written to it. */
    public static class AlbumProvider extends ContentProvider {
        /**
         * These fields keep the last insert's URI and values and the file handed out by openFile,
         * for the test to inspect.
         */
        Uri uri;
        ContentValues values;
        File file;

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            this.uri = uri;
            this.values = values;
            // Appending '1' gives the module a row URI to open for writing.
            return Uri.withAppendedPath(uri, "1");
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every open, whatever its URI, writes into album.bin in the cache dir, so the test
            // reads the saved bytes from there.
            file = new File(getContext().getCacheDir(), "album.bin");
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public boolean onCreate() {
            // Returning true lets setupContentProvider bring the provider up.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // The remaining overrides return null or 0; only insert and openFile hold data for the
            // test.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }
}
