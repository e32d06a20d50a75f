/*
 * Renders the chart component and checks real pixel colours; NATIVE graphics mode makes drawing
 * produce real pixels. render creates the component from the holder of the given tag, applies the
 * "options" JSON, lays the host view out at exactly 100x100 and draws it into a bitmap. The two
 * tests use the tags "tsl-chart" and "chart", so both registrations are exercised.
 */
package com.lanrelor.tesla.weexchartlib;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.lanrelor.mrdc.teslacore.WeexPage;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A5: the chart component that TSLChartProvider registers as "tsl-chart" and "chart". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartComponentTest {

    private Bitmap render(String tag, String options) throws Exception {
        WeexPage.createProviders();
        WXSDKInstance page = new WXSDKInstance(RuntimeEnvironment.getApplication());
        WXComponent chart = WXSDKEngine.getComponentHolder(tag).createInstance(page, null, new BasicComponentData("1", tag, null));
        chart.createView();
        chart.updateProperties(Collections.<String, Object>singletonMap("options", options));
        View view = chart.getHostView();
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void barsScaleToTheLargestValue() throws Exception {
        // Bar data mixes a plain number and an object with "value"; the tallest bar, value 2, is
        // scaled to full height.
        Bitmap b = render("tsl-chart", "{\"color\":[\"#ff0000\"],\"series\":[{\"type\":\"bar\",\"data\":[1,{\"value\":2}]}]}");
        // The first bar, at x=25, has half the height of the tallest: it is red near the bottom
        // (y=90) and transparent (0) at y=20, while the second bar, at x=75, is still red at y=20.
        assertEquals(Color.RED, b.getPixel(25, 90));
        assertEquals(0, b.getPixel(25, 20));
        assertEquals(Color.RED, b.getPixel(75, 20));
    }

    @Test
    public void pieSlicesFollowShares() throws Exception {
        // Shares of 3 and 1 give red three quarters of the pie and blue one quarter. The sampled
        // points find red in both lower quadrants and blue in the upper left.
        Bitmap b = render("chart", "{\"color\":[\"#ff0000\",\"#0000ff\"],\"series\":[{\"type\":\"pie\",\"data\":[3,1]}]}");
        assertEquals(Color.RED, b.getPixel(70, 70));
        assertEquals(Color.RED, b.getPixel(30, 70));
        assertEquals(Color.BLUE, b.getPixel(30, 30));
    }
}
