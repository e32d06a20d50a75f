/*
 * Drives a zoomImage component through the Weex engine from creation to a finished load. The
 * engine is initialized with an image adapter that records each request's url, placeholder and
 * blur radius, paints a 40x30 bitmap into the view and reports success through the strategy's
 * listener. The component comes from the engine's registered holder, so its creation-time
 * attribute handling runs. createView then builds the host view, which must exist before
 * updateProperties applies the resize mode and src. The resulting "load" event reaches the
 * instance's component event listener.
 */
package com.lanrelor.mrdc.tslimage.zoomImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.utils.ImageDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;

/** C5: the zoomImage component that TeslaManager.init registers, as the engine makes it through its creator and sets its attributes. */
@RunWith(RobolectricTestRunner.class)
public class zoomImageTest {

    @Test
    public void placeholderBecomesSrcIsLoadedAndReportsLoad() throws Exception {
        // These lists are filled once per adapter call, so index 0 always holds the values of the
        // first image request.
        final List<String> requested = new ArrayList<>();
        final List<String> placeHolders = new ArrayList<>();
        final List<Integer> blurs = new ArrayList<>();
        // the app's image adapter: here it delivers a 40x30 image for every url
        IWXImgLoaderAdapter loader = new IWXImgLoaderAdapter() {
            @Override
            public void setImage(String url, ImageView view, WXImageQuality quality, WXImageStrategy strategy) {
                requested.add(url);
                placeHolders.add(strategy.placeHolder);
                blurs.add(strategy.blurRadius);
                view.setImageBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
                // Calling the strategy's listener is what lets the component report its "load"
                // event; without it the loads list would stay empty.
                strategy.getImageListener().onImageFinish(url, view, true, null);
            }
        };
        WXSDKEngine.initialize(RuntimeEnvironment.getApplication(), new InitConfig.Builder().setImgAdapter(loader).build());
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        WXSDKInstance instance = new WXSDKInstance(page);
        final List<Map<String, Object>> loads = new ArrayList<>();
        // Only "load" events are kept; each params map carries "success" and a "size" map with the
        // natural dimensions.
        instance.setOnComponentEventListener((ref, type, params) -> {
            if ("load".equals(type)) loads.add(params);
        });

        BasicComponentData data = new BasicComponentData("7", "zoomImage", "1");
        // Only placeHolder is set and src is left out, so the assertion below shows src being
        // filled from placeHolder when the component is created.
        data.getAttrs().put("placeHolder", "http://127.0.0.1/img/p.png");
        data.getEvents().add("load");
        // A non-zero borderRadius is set so that the blur check further down covers the
        // rounded-corner case.
        data.getStyles().put("borderRadius", 20);
        zoomImage image = (zoomImage) WXSDKEngine.getComponentHolder("zoomImage").createInstance(instance, null, data);
        assertEquals("http://127.0.0.1/img/p.png", data.getAttrs().get("src"));

        image.createView();
        PhotoView host = image.getHostView();
        assertTrue(host instanceof zoomImageView);
        // Before any resize property is applied, the host view uses FIT_CENTER.
        assertEquals(ImageView.ScaleType.FIT_CENTER, host.getScaleType());
        // Gives the view a 300x200 size, which differs from the 40x30 bitmap, so the reported
        // natural size shows it comes from the image and not from the view.
        host.setLayoutParams(new ViewGroup.LayoutParams(300, 200));

        Map<String, Object> props = new LinkedHashMap<>();
        props.put("resizeMode", "cover");
        props.put("src", data.getAttrs().get("src"));
        image.updateProperties(props);
        // "cover" maps to CENTER_CROP.
        assertEquals(ImageView.ScaleType.CENTER_CROP, host.getScaleType());
        assertEquals("http://127.0.0.1/img/p.png", requested.get(0));
        assertEquals("http://127.0.0.1/img/p.png", placeHolders.get(0));
        // rounded corners don't blur the image
        assertEquals(0, (int) blurs.get(0));
        // The adapter set a plain Bitmap, but by the time updateProperties returns the view holds
        // an ImageDrawable.
        assertTrue(host.getDrawable() instanceof ImageDrawable);
        assertEquals(1, loads.size());
        assertEquals(true, loads.get(0).get("success"));
        Map size = (Map) loads.get(0).get("size");
        // naturalWidth and naturalHeight are 40 and 30, the bitmap the adapter created.
        assertEquals(40, size.get("naturalWidth"));
        assertEquals(30, size.get("naturalHeight"));

        props.clear();
        // The key "resize" is applied just as "resizeMode" was: "contain" gives FIT_CENTER and
        // "tile" gives FIT_XY.
        props.put("resize", "contain");
        image.updateProperties(props);
        assertEquals(ImageView.ScaleType.FIT_CENTER, host.getScaleType());
        props.put("resize", "tile");
        image.updateProperties(props);
        assertEquals(ImageView.ScaleType.FIT_XY, host.getScaleType());
    }
}
