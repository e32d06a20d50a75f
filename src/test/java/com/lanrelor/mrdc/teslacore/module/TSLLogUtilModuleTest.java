/*
 * Gets the LogUtils module of an index.js page and checks that each of its five level methods
 * writes under the jslog tag, while an empty message writes nothing. ShadowLog is cleared first so
 * that only these calls are counted. v is expected at INFO level and the others at their own
 * level.
 */
package com.lanrelor.mrdc.teslacore.module;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import com.lanrelor.mrdc.teslacore.WeexPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** T10: LogUtils writes JS logs under the tag "jslog". */
@RunWith(RobolectricTestRunner.class)
public class TSLLogUtilModuleTest {

    @Test
    public void logsEachLevelUnderJslogAndSkipsEmptyLines() throws Exception {
        WeexPage.start();
        TSLLogUtilModule log = WeexPage.module(WeexPage.open("index.js"), "LogUtils");
        ShadowLog.clear();
        log.i("info");
        log.v("verbose");
        log.d("debug");
        log.e("error");
        log.w("warn");
        // This empty message adds no entry, which keeps the count at five.
        log.e("");
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("jslog");
        assertEquals(5, items.size());
        int[] levels = {Log.INFO, Log.INFO, Log.DEBUG, Log.ERROR, Log.WARN};
        String[] texts = {"info", "verbose", "debug", "error", "warn"};
        for (int i = 0; i < 5; i++) {
            assertEquals(levels[i], items.get(i).type);
            assertEquals(texts[i], items.get(i).msg);
        }
    }
}
