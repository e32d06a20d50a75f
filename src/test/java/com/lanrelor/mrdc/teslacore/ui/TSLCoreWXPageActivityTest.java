/*
 * Checks a page opened for a bundle of the index package. The orientation under
 * android.page.detail in the package config applies to detail.js. The page's Uri points into the
 * package directory, and rendering adds one child to its container. Back finishes a page that has
 * no listener, but after tsl-container.registerBack the press goes to that callback and the page
 * stays open. Each config is written and loaded with loadConfig before the page whose orientation
 * is checked is opened.
 */
package com.lanrelor.mrdc.teslacore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;

import com.lanrelor.mrdc.teslacore.WeexPage;
import com.lanrelor.mrdc.teslacore.WeexPage.Rec;
import com.lanrelor.mrdc.teslacore.module.TSLContainerModule;
import com.lanrelor.mrdc.teslacore.util.TSLConfigUtil;
import com.lanrelor.mrdc.teslacore.util.TSLFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** S5: the page that tsl-navigator opens: its bundle, its package's window settings, the back button. */
@RunWith(RobolectricTestRunner.class)
public class TSLCoreWXPageActivityTest {

    @Test
    public void rendersItsBundleAndHandsTheBackButtonToTheRegisteredListener() throws Exception {
        WeexPage.start();
        // The page entry detail matches the bundle detail.js without its extension.
        WeexPage.write(new File(TSLFileUtil.getPackageConfigFilePath("index")), "{\"android\":{\"page\":{\"detail\":{\"screenOrientation\":\"landscape\"}}}}");
        TSLConfigUtil.loadConfig("index");
        TSLCoreWXPageActivity page = WeexPage.open("detail.js");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        // The page's path is the package directory followed directly by the bundle name, and the
        // instance uses the full Uri string as its bundle URL.
        assertEquals(TSLFileUtil.getPackageDir("index") + "detail.js", page.mUri.getPath());
        assertEquals(page.mUri.toString(), page.mInstance.getBundleUrl());
        assertEquals(1, page.mContainer.getChildCount());

        page.onBackPressed();
        assertTrue(page.isFinishing());

        TSLCoreWXPageActivity other = WeexPage.open("other.js");
        TSLContainerModule container = WeexPage.module(other, "tsl-container");
        Rec back = new Rec();
        // After registerBack, a press is delivered once to the callback instead of finishing the
        // page.
        container.registerBack(back);
        other.onBackPressed();
        assertEquals(1, back.got.size());
        assertFalse(other.isFinishing());

        // a page without its own entry takes the package's orientation
        WeexPage.write(new File(TSLFileUtil.getPackageConfigFilePath("index")), "{\"screenOrientation\":\"landscape\"}");
        TSLConfigUtil.loadConfig("index");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, WeexPage.open("other.js").getRequestedOrientation());
    }
}
