/*
 * Checks the tsl-storage module of a page opened from index.js. It covers the callback forms of
 * set, get, info, contains and remove, the sync forms and clear, and a missing key sent to
 * failure. Callback results carry a 'name:ok' or 'name:fail ...' message, and setStorage sends
 * done the same message as ok.
 */
package com.lanrelor.mrdc.teslacore.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanrelor.mrdc.teslacore.WeexPage;
import com.lanrelor.mrdc.teslacore.WeexPage.Rec;
import com.lanrelor.mrdc.teslacore.ui.TSLCoreWXPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** T1: tsl-storage. */
@RunWith(RobolectricTestRunner.class)
public class TSLStorageModuleTest {
    private TSLStorageModule storage;

    @Before
    public void setUp() throws Exception {
        WeexPage.start();
        TSLCoreWXPageActivity page = WeexPage.open("index.js");
        storage = WeexPage.module(page, "tsl-storage");
    }

    @Test
    public void storesReadsListsAndRemovesKeys() {
        Rec ok = new Rec(), fail = new Rec(), done = new Rec();
        // Object data is stored as JSON text; getStorage returns it as a string, which is parsed
        // back to read name.
        storage.setStorage(JSON.parseObject("{key:'user',data:{name:'li'}}"), ok, fail, done);
        assertEquals("setStorage:ok", ok.msg());
        assertEquals("setStorage:ok", done.msg());

        storage.getStorage(JSON.parseObject("{key:'user'}"), ok, fail, done);
        assertEquals("getStorage:ok", ok.msg());
        assertEquals("li", JSON.parseObject((String) ok.last().get("data")).getString("name"));

        storage.getStorageInfo(ok, fail, done);
        assertTrue(((List<?>) ok.last().get("keys")).contains("user"));
        storage.containsStorage(JSON.parseObject("{key:'user'}"), ok, fail, done);
        assertEquals(true, ok.last().get("contains"));

        storage.removeStorage(JSON.parseObject("{key:'user'}"), ok, fail, done);
        assertEquals("removeStorage:ok", ok.msg());
        assertFalse(storage.containsStorageSync(JSON.parseObject("{key:'user'}")));
        assertTrue(fail.got.isEmpty());
    }

    @Test
    public void syncFormsAndClear() {
        // A number stored with setStorageSync reads back as the string "5", not as 5.
        assertTrue(storage.setStorageSync(JSON.parseObject("{key:'n',data:5}")));
        assertEquals("5", storage.getStorageSync(JSON.parseObject("{key:'n'}")));
        Rec ok = new Rec();
        // After clear, the key list is still present but empty.
        storage.clearStorage(ok, new Rec(), new Rec());
        assertEquals("clearStorage:ok", ok.msg());
        assertTrue(((List<?>) ((Map<?, ?>) storage.getStorageInfoSync()).get("keys")).isEmpty());
    }

    @Test
    public void missingKeyGoesToFailure() {
        Rec ok = new Rec(), fail = new Rec();
        // Without a key only fail is called, with the reason in its message.
        storage.setStorage(new JSONObject(), ok, fail, new Rec());
        assertTrue(ok.got.isEmpty());
        assertEquals("setStorage:fail missing parameter key", fail.msg());
    }
}
