/*
 * Opens two pages and registers a 'refresh' listener through the tsl-globalevent module of the
 * first. The event is then fired from the second page through both its tsl-container module and
 * its tsl-globalevent module. WeexPage.idle() runs after each fire before the recorder is read,
 * and removing the listener stops later delivery.
 */
package com.lanrelor.mrdc.teslacore.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.lanrelor.mrdc.teslacore.WeexPage;
import com.lanrelor.mrdc.teslacore.WeexPage.Rec;
import com.lanrelor.mrdc.teslacore.ui.TSLCoreWXPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** T7: tsl-container and tsl-globalevent: a global event fired on one page reaches the listeners of the others. */
@RunWith(RobolectricTestRunner.class)
public class TSLContainerModuleTest {

    @Test
    public void globalEventsReachListenersOfOtherPages() throws Exception {
        WeexPage.start();
        TSLCoreWXPageActivity list = WeexPage.open("list.js");
        TSLCoreWXPageActivity detail = WeexPage.open("detail.js");

        Rec refresh = new Rec();
        TSLGlobalEventModule listEvents = WeexPage.module(list, "tsl-globalevent");
        listEvents.addEventListener("refresh", refresh);

        TSLContainerModule container = WeexPage.module(detail, "tsl-container");
        container.fireGlobalEvent(JSON.parseObject("{eventName:'refresh',eventParams:{id:3}}"));
        WeexPage.idle();
        assertEquals(1, refresh.got.size());
        // keptAlive shows the listener callback stays usable after it is invoked, which is what
        // lets the same recorder receive the second event.
        assertTrue(refresh.keptAlive);
        // eventParams reaches the listener as a JSON string, so the object {id:3} is parsed back
        // before id is read.
        assertEquals(3, JSON.parseObject((String) refresh.last().get("eventParams")).getIntValue("id"));

        TSLGlobalEventModule detailEvents = WeexPage.module(detail, "tsl-globalevent");
        detailEvents.fireGlobalEvent(JSON.parseObject("{eventName:'refresh',eventParams:'all'}"));
        WeexPage.idle();
        // A plain string is serialised too: 'all' arrives with its quotes, as "all".
        assertEquals("\"all\"", refresh.last().get("eventParams"));

        listEvents.removeEventListener("refresh");
        container.fireGlobalEvent(JSON.parseObject("{eventName:'refresh'}"));
        WeexPage.idle();
        // The count is still two because the third fire, after removal, reached no listener.
        assertEquals(2, refresh.got.size());
    }
}
