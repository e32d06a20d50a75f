/*
 * Checks the tsl-recorder and tsl-player modules of index.js pages using Robolectric's media
 * player shadow. Recording writes to an .mp4 file under the record folder of the cache root, and
 * the module refuses to stop a recording shorter than one second. Playback reports its end to the
 * listener registered with onVoicePlayEnd, including for voices played from later pages. A
 * destroyed page's listener is not called. Playback ends only when the main looper is advanced, so
 * the test idles it for a second after each play.
 */
package com.lanrelor.mrdc.teslacore.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.lanrelor.mrdc.teslacore.WeexPage;
import com.lanrelor.mrdc.teslacore.WeexPage.Rec;
import com.lanrelor.mrdc.teslacore.ui.TSLCoreWXPageActivity;
import com.lanrelor.mrdc.teslacore.util.TSLFileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

/** T8: tsl-recorder and tsl-player. */
@RunWith(RobolectricTestRunner.class)
public class TSLMediaModulesTest {
    private TSLCoreWXPageActivity page;

    @Before
    public void setUp() throws Exception {
        WeexPage.start();
        page = WeexPage.open("index.js");
    }

    @Test
    public void recordsToACacheFileAndRefusesRecordingsUnderOneSecond() throws Exception {
        TSLRecorderModule recorder = WeexPage.module(page, "tsl-recorder");
        Rec ok = new Rec(), fail = new Rec();
        recorder.startRecord(ok, fail, new Rec());
        WeexPage.idle();
        assertEquals("startRecord:ok", ok.msg());
        String path = (String) ok.last().get("tempFilePath");
        // The path lies under getCacheRootPath()/record/ and ends in .mp4.
        assertTrue(path.startsWith(TSLFileUtil.getCacheRootPath() + "record" + File.separator) && path.endsWith(".mp4"));
        recorder.stopRecord(ok, fail, new Rec());
        WeexPage.idle();
        // Stopping at once gives a duration under one second, which is answered on fail.
        assertEquals("stopRecord:fail duration < 1s", fail.msg());

        recorder.startRecord(ok, fail, new Rec());
        WeexPage.idle();
        // Sleeping 1.1 s pushes the duration past one second, and the duration is reported in
        // whole seconds as 1L.
        Thread.sleep(1100);
        recorder.stopRecord(ok, fail, new Rec());
        WeexPage.idle();
        assertEquals("stopRecord:ok", ok.msg());
        assertEquals(1L, ok.last().get("duration"));
    }

    @Test
    public void playsAVoiceFileAndReportsItsEnd() throws Exception {
        // Every data source reports 500 ms of audio with no preparation delay, so idling the
        // looper for one second runs playback to its end.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(500, 0));
        File voice = new File(TSLFileUtil.getCacheRootPath() + "voice.aac");
        // The content does not matter, since the media info provider decides the duration; the
        // file only has to exist.
        WeexPage.write(voice, "aac");
        TSLPlayerModule player = WeexPage.module(page, "tsl-player");
        Rec end = new Rec(), ok = new Rec(), fail = new Rec();
        // The end listener is registered before playing, so the first end is caught.
        player.onVoicePlayEnd(end);
        JSONObject params = new JSONObject();
        params.put("filePath", voice.getAbsolutePath());
        player.playVoice(params, ok, fail, new Rec());
        WeexPage.idle();
        assertEquals("playVoice:ok", ok.msg());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(voice.getAbsolutePath(), end.last().get("filePath"));

        // the global module, called from a later page, ends on the file that page played
        File second = new File(TSLFileUtil.getCacheRootPath() + "voice2.aac");
        WeexPage.write(second, "aac");
        params.put("filePath", second.getAbsolutePath());
        TSLPlayerModule again = WeexPage.module(WeexPage.open("index.js"), "tsl-player");
        again.playVoice(params, ok, fail, new Rec());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(second.getAbsolutePath(), end.last().get("filePath"));

        params.put("filePath", "/no/voice.aac");
        player.playVoice(params, ok, fail, new Rec());
        WeexPage.idle();
        // A missing file fails under the play: prefix, with its path in the message.
        assertEquals("play:fail file /no/voice.aac is not exist", fail.msg());

        // a closed page that asked for the end event is no longer called when a later voice ends
        ActivityController<TSLCoreWXPageActivity> closing = Robolectric.buildActivity(TSLCoreWXPageActivity.class, page.getIntent()).setup();
        Rec gone = new Rec();
        WeexPage.<TSLPlayerModule>module(closing.get(), "tsl-player").onVoicePlayEnd(gone);
        closing.pause().stop().destroy();
        params.put("filePath", voice.getAbsolutePath());
        // The voice is played through the first page, which is still alive.
        WeexPage.<TSLPlayerModule>module(page, "tsl-player").playVoice(params, ok, fail, new Rec());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("playVoice:ok", ok.msg());
        // The destroyed page's listener got nothing, even though the voice played to its end.
        assertTrue(gone.got.isEmpty());
    }
}
