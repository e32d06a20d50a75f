/*
 * Checks that the engine maps the name tsl-db to TSLDBModule and that the module runs SQL on the
 * database named by dbname. A table is created, and a row is inserted with bind arguments that
 * include a quote. The row is then read back with selection arguments. A query without dbname and
 * an exec without sql must then fail. execSQL and rawQuery answer later, so each call is followed
 * by run, which waits for one more recorded answer.
 */
package com.lanrelor.mrdc.teslacore.tesladb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lanrelor.mrdc.teslacore.WeexPage;
import com.lanrelor.mrdc.teslacore.WeexPage.Rec;
import com.lanrelor.mrdc.teslacore.ui.TSLCoreWXPageActivity;
import com.taobao.weex.WXSDKEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** T11: tsl-db, registered by TSLDBProvider. */
@RunWith(RobolectricTestRunner.class)
public class TSLDBModuleTest {

    /**
     * The count is taken before waiting. If the answer had already arrived, it would be counted in
     * before and the wait would look for yet another, so run relies on the call answering after it
     * returns.
     */
    private static void run(Rec ok, Rec fail) throws Exception {
        int before = ok.got.size() + fail.got.size();
        WeexPage.await(() -> ok.got.size() + fail.got.size() > before);
    }

    @Test
    public void runsStatementsWithBindArgsPerDatabase() throws Exception {
        WeexPage.start();
        assertEquals(TSLDBModule.class, WXSDKEngine.getModuleClass("tsl-db"));
        TSLCoreWXPageActivity page = WeexPage.open("index.js");
        TSLDBModule db = WeexPage.module(page, "tsl-db");
        Rec ok = new Rec(), fail = new Rec();

        db.execSQL(JSON.parseObject("{dbname:'shop',sql:'CREATE TABLE item(id INTEGER, name TEXT)'}"), ok, fail, new Rec());
        run(ok, fail);
        assertEquals("execSQL:ok 执行成功", ok.msg());
        db.execSQL(JSON.parseObject("{dbname:'shop',sql:'INSERT INTO item VALUES(?, ?)',bindArgs:[1,\"pen's cap\"]}"), ok, fail, new Rec());
        run(ok, fail);
        db.rawQuery(JSON.parseObject("{dbname:'shop',sql:'SELECT id, name FROM item WHERE name = ?',selectionArgs:[\"pen's cap\"]}"), ok, fail, new Rec());
        run(ok, fail);
        assertEquals("ok", ok.msg());
        JSONArray rows = (JSONArray) ok.last().get("data");
        assertEquals(1, rows.size());
        // The id bound as the integer 1 comes back as the string "1" in the row.
        assertEquals("1", rows.getJSONObject(0).getString("id"));

        db.rawQuery(JSON.parseObject("{sql:'SELECT * FROM item'}"), ok, fail, new Rec());
        run(ok, fail);
        assertTrue(fail.msg(), fail.msg().startsWith("rawQuery:fail"));
        db.execSQL(JSON.parseObject("{dbname:'shop'}"), ok, fail, new Rec());
        // No run is needed here, because a missing sql is reported before execSQL returns.
        assertEquals("execSQL:fail sql is null", fail.msg());
    }
}
