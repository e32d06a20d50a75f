/*
 * Drives the tsl-navigator module, and event.openURL, on pages opened through WeexPage and checks
 * the activity intents and finishing flags they produce. Relative URLs resolve against the current
 * bundle's package. A query string and an option object both land in the jsonInitData extra. Pop,
 * getCurrentPagesSync and killAllPageExcept work on the stack of pages opened in each test.
 */
package com.lanrelor.mrdc.teslacore.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanrelor.mrdc.teslacore.WeexPage;
import com.lanrelor.mrdc.teslacore.WeexPage.Rec;
import com.lanrelor.mrdc.teslacore.bean.TSLPageInfo;
import com.lanrelor.mrdc.teslacore.ui.TSLCoreWXPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** T3: tsl-navigator and event.openURL. */
@RunWith(RobolectricTestRunner.class)
public class TSLNavigatorModuleTest {

    @Before
    public void setUp() throws Exception {
        WeexPage.start();
    }

    @Test
    public void pushOpensTheBundlePageWithItsInitDataAndPackage() throws Exception {
        TSLCoreWXPageActivity page = WeexPage.open("index.js");
        TSLNavigatorModule nav = WeexPage.module(page, "tsl-navigator");
        Rec ok = new Rec(), fail = new Rec();
        // The url './detail?id=7' from a page of package "index" becomes a
        // .../tesla/index/detail.js URI, and id=7 from the query and from:'list' from option are
        // merged into one JSON init object.
        nav.push(JSON.parseObject("{url:'./detail?id=7',option:{from:'list'}}"), ok, fail, new Rec());

        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(TSLCoreWXPageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getData().toString().endsWith("/tesla/index/detail.js"));
        JSONObject init = JSON.parseObject(next.getStringExtra("jsonInitData"));
        assertEquals("7", init.getString("id"));
        assertEquals("list", init.getString("from"));
        assertEquals("index", next.getStringExtra(TSLCoreWXPageActivity.PACKAGE_NAME));
        assertEquals("push:ok", ok.msg());
        assertEquals(next.getData().toString(), ok.last().get("fullPath"));

        TSLEventModule event = WeexPage.module(page, "event");
        // openURL resolves './about.js' against the same package, giving .../tesla/index/about.js.
        event.openURL("./about.js");
        assertTrue(shadowOf(page).getNextStartedActivity().getData().toString().endsWith("/tesla/index/about.js"));
    }

    @Test
    public void popAndGetCurrentPagesUseTheActivityStack() throws Exception {
        TSLCoreWXPageActivity first = WeexPage.open("index.js");
        TSLCoreWXPageActivity second = WeexPage.open("second.js");
        TSLCoreWXPageActivity third = WeexPage.open("third.js");
        TSLNavigatorModule nav = WeexPage.module(third, "tsl-navigator");

        // Pages are listed in opening order, so index 1 is second.js, whose route is its mUri.
        @SuppressWarnings("unchecked")
        List<TSLPageInfo> pages = (List<TSLPageInfo>) nav.getCurrentPagesSync();
        assertEquals(3, pages.size());
        assertEquals("weex", pages.get(1).pagetype);
        assertEquals(second.mUri.toString(), pages.get(1).route);

        // delta counts pages from the top of the stack: with three open, 2 finishes third and
        // second and leaves index.js running.
        nav.pop(JSON.parseObject("{delta:2}"));
        assertTrue(third.isFinishing());
        assertTrue(second.isFinishing());
        assertFalse(first.isFinishing());
    }

    @Test
    public void killAllPageExceptKeepsTheNamedPages() throws Exception {
        TSLCoreWXPageActivity first = WeexPage.open("index.js");
        TSLCoreWXPageActivity second = WeexPage.open("second.js");
        TSLCoreWXPageActivity third = WeexPage.open("third.js");
        TSLNavigatorModule nav = WeexPage.module(third, "tsl-navigator");
        // Names are matched without the .js suffix, so 'second' keeps second.js; the calling page,
        // third, is not named and is finished as well.
        nav.killAllPageExcept(JSON.parseObject("{pages:['second']}"));
        assertTrue(first.isFinishing());
        assertFalse(second.isFinishing());
        assertTrue(third.isFinishing());
    }
}
