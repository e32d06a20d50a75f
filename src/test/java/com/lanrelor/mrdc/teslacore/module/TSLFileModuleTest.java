/*
 * Takes the tsl-file module of an index.js page through a saved file's whole life, then through
 * remote, bundle-relative and failing paths. Most calls answer only after posted work, so
 * WeexPage.idle() comes before each check. readFile is checked without it. The remote case waits
 * with WeexPage.await until ok or fail has an answer. Saved files live under
 * TSLFileUtil.getFileRootPath(), and getSavedFileInfo and removeSavedFile can name them by plain
 * file name.
 */
package com.lanrelor.mrdc.teslacore.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanrelor.mrdc.teslacore.WeexPage;
import com.lanrelor.mrdc.teslacore.WeexPage.Rec;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLNetAdapterIml;
import com.lanrelor.mrdc.teslacore.ui.TSLCoreFileViewActivity;
import com.lanrelor.mrdc.teslacore.ui.TSLCoreWXPageActivity;
import com.lanrelor.mrdc.teslacore.util.TSLFileUtil;
import com.tencent.smtt.sdk.TbsReaderView;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** T2: tsl-file. */
@RunWith(RobolectricTestRunner.class)
public class TSLFileModuleTest {
    private TSLCoreWXPageActivity page;
    private TSLFileModule file;

    @Before
    public void setUp() throws Exception {
        WeexPage.start();
        page = WeexPage.open("index.js");
        file = WeexPage.module(page, "tsl-file");
    }

    /**
     * Builds a one-key options object; fluentPut adds a second key where a call needs one.
     */
    private static JSONObject json(String key, Object value) {
        JSONObject o = new JSONObject();
        o.put(key, value);
        return o;
    }

    @Test
    public void savesDescribesListsReadsAndRemovesAFile() throws Exception {
        File temp = new File(page.getCacheDir(), "note.txt");
        WeexPage.write(temp, "hello");
        Rec ok = new Rec(), fail = new Rec();
        // Saving moves the temp file: afterwards it exists under the file root and no longer at
        // its old place.
        file.saveFile(json("tempFilePath", temp.getAbsolutePath()), ok, fail, new Rec());
        WeexPage.idle();
        assertEquals("saveFile:ok", ok.msg());
        String saved = (String) ok.last().get("savedFilePath");
        assertTrue(saved.startsWith(TSLFileUtil.getFileRootPath()));
        assertTrue(new File(saved).exists());
        assertFalse(temp.exists());

        file.getFileInfo(json("filePath", saved), ok, fail, new Rec());
        WeexPage.idle();
        // The digest of the five bytes written has 32 hex digits, and the size comes back as the
        // long 5L.
        assertEquals("5d41402abc4b2a76b9719d911017c592", ok.last().get("digest"));
        assertEquals(5L, ok.last().get("size"));

        file.getSavedFileList(new JSONObject(), ok, fail, new Rec());
        WeexPage.idle();
        List<?> list = (List<?>) ok.last().get("fileList");
        // The saved file is expected first in the list.
        assertEquals(saved, ((Map<?, ?>) list.get(0)).get("filePath"));

        // 'note.txt' is resolved among the saved files, and digestAlgorithm sha1 yields a 40-digit
        // digest instead.
        file.getSavedFileInfo(JSON.parseObject("{filePath:'note.txt',digestAlgorithm:'sha1'}"), ok, fail, new Rec());
        WeexPage.idle();
        assertEquals("getSavedFileInfo:ok", ok.msg());
        assertEquals("aaf4c61ddcc5e8a2dabede0f3b482cd9aea9434d", ok.last().get("digest"));

        file.readFile(json("filePath", saved), ok, fail, new Rec());
        // readFile answers with a line break after each line, so the five bytes 'hello' read back
        // as 'hello\n'.
        assertEquals("hello\n", ok.msg());

        file.removeSavedFile(json("filePath", "note.txt"), ok, fail, new Rec());
        WeexPage.idle();
        assertEquals("removeSavedFile:ok", ok.msg());
        assertFalse(new File(saved).exists());
        // No step of the sequence reached fail.
        assertTrue(fail.got.isEmpty());
    }

    @Test
    public void describesARemoteFileFromItsDownloadAndKeepsThePackageConfig() throws Exception {
        // The server answers one request with 'hello' on a loopback port that the system picks
        // because port 0 is passed.
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("hello"));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // A real network adapter is installed so getFileInfo can download the URL.
        TSLModuleAdapterManager.getInstance().setTSLNetAdapter(new TSLNetAdapterIml());
        File config = new File(TSLFileUtil.getPackageConfigFilePath("index"));
        // The package config of 'index' is written before the call and must still read '{}'
        // afterwards.
        WeexPage.write(config, "{}");
        Rec ok = new Rec(), fail = new Rec();
        file.getFileInfo(json("filePath", server.url("/doc/note.txt").toString()), ok, fail, new Rec());
        // The answer comes asynchronously, so the test waits until either recorder has one.
        WeexPage.await(() -> !ok.got.isEmpty() || !fail.got.isEmpty());
        server.shutdown();
        assertEquals("getFileInfo:ok", ok.msg());
        // The digest is taken over the downloaded body, so it matches a local file holding the
        // same five bytes.
        assertEquals("5d41402abc4b2a76b9719d911017c592", ok.last().get("digest"));
        assertEquals("{}", new String(Files.readAllBytes(config.toPath()), "UTF-8"));
    }

    @Test
    public void readsAFileOfTheBundleByRelativePath() throws Exception {
        // './' paths of this page resolve against the package dir of 'index', where this file is
        // written.
        WeexPage.write(new File(TSLFileUtil.getPackageDir("index") + "data/conf.txt"), "x=1");
        Rec ok = new Rec(), fail = new Rec();
        file.readFile(json("filePath", "./data/conf.txt"), ok, fail, new Rec());
        assertEquals("x=1\n", ok.msg());

        // A relative path that does not exist is answered on fail.
        file.readFile(json("filePath", "./data/none.txt"), ok, fail, new Rec());
        assertTrue(fail.msg().startsWith("readFile:fail"));
    }

    @Test
    public void savingAMissingFileFailsAndOpenDocumentStartsTheViewer() throws Exception {
        Rec ok = new Rec(), fail = new Rec();
        file.saveFile(json("tempFilePath", "/no/such/file"), ok, fail, new Rec());
        WeexPage.idle();
        // A missing temp file fails with the module's message, trailing space included.
        assertEquals("saveFile:fail file is not exists ", fail.msg());

        File temp = new File(page.getCacheDir(), "a.pdf");
        // A small file with a PDF header is saved first, so openDocument gets a real saved path.
        WeexPage.write(temp, "%PDF-1.4");
        file.saveFile(json("tempFilePath", temp.getAbsolutePath()), ok, fail, new Rec());
        WeexPage.idle();
        String saved = (String) ok.last().get("savedFilePath");
        // fileType is passed on to the viewer as an extra, together with the path.
        file.openDocument(json("filePath", saved).fluentPut("fileType", "pdf"), ok, fail, new Rec());
        WeexPage.idle();
        assertEquals("openDocument:ok", ok.msg());
        Intent viewer = shadowOf(page).getNextStartedActivity();
        assertEquals(TSLCoreFileViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(saved, viewer.getStringExtra("filePath"));
        assertEquals("pdf", viewer.getStringExtra("fileType"));
        TSLCoreFileViewActivity reader = Robolectric.buildActivity(TSLCoreFileViewActivity.class, viewer).setup().get();
        ViewGroup root = reader.findViewById(android.R.id.content);
        // The reader view sits one level below the content view's first child.
        assertTrue(((ViewGroup) root.getChildAt(0)).getChildAt(0) instanceof TbsReaderView);
        // without the X5 core preOpen refuses the type, so openFile is never called and the view stays empty
        assertEquals("not supported by:pdf", ShadowLog.getLogsForTag("TbsReaderView").get(0).msg);
    }
}
