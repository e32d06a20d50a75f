/*
 * Exercises the tsl-patch module of an index.js page on a package named sub. A package zip written
 * to its zip path is unpacked by getPackageState. A BSDIFF40 patch built here from the old and new
 * zips is then applied by updatePackage, which must rewrite the zip, update the package config and
 * replace the page's Weex instance. A malformed patch must fail and keep the old zip byte for
 * byte.
 */
package com.lanrelor.mrdc.teslacore.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.lanrelor.mrdc.teslacore.WeexPage;
import com.lanrelor.mrdc.teslacore.WeexPage.Rec;
import com.lanrelor.mrdc.teslacore.ui.TSLCoreWXPageActivity;
import com.lanrelor.mrdc.teslacore.util.TSLConfigUtil;
import com.lanrelor.mrdc.teslacore.util.TSLFileUtil;
import com.taobao.weex.WXSDKInstance;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** T6: tsl-patch (unpack, copy or bspatch of a package). */
@RunWith(RobolectricTestRunner.class)
public class TSLPackageManagerModuleTest {
    private TSLCoreWXPageActivity page;
    private TSLPackageManagerModule patch;

    @Before
    public void setUp() throws Exception {
        WeexPage.start();
        page = WeexPage.open("index.js");
        patch = WeexPage.module(page, "tsl-patch");
    }

    /**
     * Builds an in-memory package zip with an app.json carrying the given version and mainVersion
     * 1, plus one page whose text also holds the version, so two versions give different zips.
     */
    private static byte[] zip(String version) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("app.json"));
            zip.write(("{\"version\":\"" + version + "\",\"mainVersion\":\"1\"}").getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("pages/home.js"));
            zip.write(("// home " + version).getBytes("UTF-8"));
        }
        return bytes.toByteArray();
    }

    /**
     * Writes v in the 8-byte form bsdiff uses for offsets: the magnitude in little-endian order,
     * with the sign in the top bit of the last byte, so -5 gives 05 00 00 00 00 00 00 80.
     */
    private static void offt(ByteArrayOutputStream out, long v) {
        long y = Math.abs(v);
        for (int i = 0; i < 8; i++) {
            int b = (int) (y >>> (8 * i)) & 0xFF;
            out.write(i == 7 && v < 0 ? b | 0x80 : b);
        }
    }

    /**
     * Compresses data as one bzip2 stream, which is the form of each of the patch's three blocks.
     */
    private static byte[] bz(byte[] data) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (BZip2CompressorOutputStream bz = new BZip2CompressorOutputStream(out)) {
            bz.write(data);
        }
        return out.toByteArray();
    }

    /** A BSDIFF40 patch from old to new made of the given (diff, extra, seek) steps. */
    public static byte[] bsdiff(byte[] old, byte[] nw, long[][] steps) throws Exception {
        ByteArrayOutputStream ctrl = new ByteArrayOutputStream(), diff = new ByteArrayOutputStream(), extra = new ByteArrayOutputStream();
        int oldPos = 0, newPos = 0;
        for (long[] s : steps) {
            offt(ctrl, s[0]);
            offt(ctrl, s[1]);
            offt(ctrl, s[2]);
            // Each diff byte is new minus old at the same offset, or new minus 0 once old is
            // exhausted; write keeps only the low 8 bits of the difference.
            for (int i = 0; i < s[0]; i++) {
                diff.write(nw[newPos + i] - (oldPos + i < old.length ? old[oldPos + i] : 0));
            }
            newPos += s[0];
            oldPos += s[0];
            // The extra bytes are copied from new unchanged, then the old position moves by the
            // seek, which may be negative.
            extra.write(nw, newPos, (int) s[1]);
            newPos += s[1];
            oldPos += s[2];
        }
        byte[] c = bz(ctrl.toByteArray()), d = bz(diff.toByteArray()), e = bz(extra.toByteArray());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("BSDIFF40".getBytes("US-ASCII"));
        // The header gives the compressed lengths of the control and diff blocks and the new size;
        // the extra block runs to the end of the file.
        offt(out, c.length);
        offt(out, d.length);
        offt(out, nw.length);
        out.write(c);
        out.write(d);
        out.write(e);
        return out.toByteArray();
    }

    @Test
    public void unpacksAPackageThenAppliesABinaryPatchAndReloadsThePage() throws Exception {
        byte[] oldZip = zip("1.0.0"), newZip = zip("2.0.0");
        try (FileOutputStream out = new FileOutputStream(TSLFileUtil.getPackageZipFielPath("sub"))) {
            out.write(oldZip);
        }
        Rec ok = new Rec(), fail = new Rec();
        patch.getPackageState(JSONObject.parseObject("{subPackage:'sub'}"), ok, fail, new Rec());
        WeexPage.await(() -> !ok.got.isEmpty() || !fail.got.isEmpty());
        assertEquals("getPackageState:ok", ok.msg());
        assertEquals("1.0.0", ok.last().get("version"));
        assertTrue(new File(TSLFileUtil.getPackageDir("sub") + "pages/home.js").exists());

        int half = newZip.length / 2;
        File patchFile = new File(page.getCacheDir(), "sub.patch");
        // Two steps cover all of newZip. For a 400-byte zip, half is 200, giving 200 diff bytes, 3
        // extra bytes, a seek back of 5 to old offset 195, then 197 diff bytes. The steps only
        // have to reproduce newZip, not form a small diff.
        Files.write(patchFile.toPath(), bsdiff(oldZip, newZip, new long[][]{{half, 3, -5}, {newZip.length - half - 3, 0, 0}}));
        WXSDKInstance before = page.mInstance;
        JSONObject params = new JSONObject();
        params.put("zipPath", patchFile.getAbsolutePath());
        params.put("isPatch", true);
        params.put("packageName", "sub");
        patch.updatePackage(params, ok, fail, new Rec());
        // Results arrive asynchronously here, so the test polls until a callback has fired.
        WeexPage.await(() -> "updatePackage:ok".equals(ok.msg()) || !fail.got.isEmpty());
        assertEquals("updatePackage:ok", ok.msg());
        assertArrayEquals(newZip, Files.readAllBytes(new File(TSLFileUtil.getPackageZipFielPath("sub")).toPath()));
        assertEquals("2.0.0", TSLConfigUtil.getTSLConfigByPackage("sub").version);
        assertNotSame(before, page.mInstance);
    }

    @Test
    public void aCorruptPatchFailsAndLeavesThePackage() throws Exception {
        byte[] oldZip = zip("1.0.0");
        try (FileOutputStream out = new FileOutputStream(TSLFileUtil.getPackageZipFielPath("sub"))) {
            out.write(oldZip);
        }
        File patchFile = new File(page.getCacheDir(), "bad.patch");
        // The file starts with the right magic but is far shorter than a header, so applying it is
        // expected to fail with result 1 and leave the installed zip as it was.
        Files.write(patchFile.toPath(), "BSDIFF40 not a patch at all, too short".getBytes("US-ASCII"));
        Rec ok = new Rec(), fail = new Rec();
        patch.updatePackage(JSONObject.parseObject("{zipPath:'" + patchFile + "',isPatch:true,packageName:'sub'}"), ok, fail, new Rec());
        WeexPage.await(() -> !ok.got.isEmpty() || !fail.got.isEmpty());
        assertTrue(ok.got.isEmpty());
        assertTrue(fail.msg(), fail.msg().contains("patch fail result:1"));
        assertArrayEquals(oldZip, Files.readAllBytes(new File(TSLFileUtil.getPackageZipFielPath("sub")).toPath()));
    }
}
