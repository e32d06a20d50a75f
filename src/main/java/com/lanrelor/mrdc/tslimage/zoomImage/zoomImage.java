/*
 * Provides a Weex image component whose host view is a PhotoView subclass, so the image can be
 * zoomed. Attribute updates for resizeMode and resize map to ImageView scale types, and src is
 * rewritten by the instance and then loaded either from a local drawable or through the instance's
 * image loader adapter. Remote loads carry a strategy whose listener fires a "load" event with the
 * bitmap's natural size. updateProperties copies the border radii into the view and its current
 * drawable before signalling readiness to render. The Ceator factory fills a missing src from
 * placeHolder before building the component.
 */
package com.lanrelor.mrdc.tslimage.zoomImage;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.annotation.Component;
import com.taobao.weex.common.WXImageSharpen;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.ui.ComponentCreator;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.view.border.BorderDrawable;
import com.taobao.weex.utils.ImageDrawable;
import com.taobao.weex.utils.ImgURIUtil;
import com.taobao.weex.utils.WXDomUtils;
import com.taobao.weex.utils.WXUtils;
import com.taobao.weex.utils.WXViewUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;

/**
 * 可缩放的WXSDK图片组件，以PhotoView作为宿主视图
 */
@Component(lazyload = false)
public class zoomImage extends WXComponent<PhotoView> {

  /**
   * Kept for the older signature; instanceId and isLazy are dropped and construction goes through
   * the three-argument form.
   */
  @Deprecated
  public zoomImage(WXSDKInstance instance, WXVContainer container, String instanceId, boolean isLazy, BasicComponentData basicComponentData) {
    this(instance, container, basicComponentData);
  }

  public zoomImage(WXSDKInstance instance, WXVContainer container, BasicComponentData basicComponentData) {
    super(instance, container, basicComponentData);
  }

  /**
   * FIT_CENTER is the default until a resize attribute arrives; setCropToPadding only exists from
   * API 16, hence the version check. holdComponent lets the view call readyToRender once a
   * drawable is set.
   */
  @Override
  protected PhotoView initComponentHostView(@NonNull Context context) {
    zoomImageView wxImage = new zoomImageView(context);
    wxImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      wxImage.setCropToPadding(true);
    }
    wxImage.holdComponent(this);
    return wxImage;
  }

  /**
   * Handled keys return true so the superclass never applies them; a null value is consumed
   * without change. imageQuality and filter are consumed with no effect here, though imageQuality
   * is read back from the attributes during a remote load.
   */
  @Override
  protected boolean setProperty(String key, Object param) {
    switch (key) {
      case "resizeMode":
        String resizeMode = WXUtils.getString(param, null);
        if (resizeMode != null) {
          setResizeMode(resizeMode);
        }
        return true;
      case "resize":
        String resize = WXUtils.getString(param, null);
        if (resize != null) {
          setResize(resize);
        }
        return true;
      case "src":
        String src = WXUtils.getString(param, null);
        if (src != null) {
          setSrc(src);
        }
        return true;
      case "imageQuality":
        return true;
      case "filter":
        return true;
    }
    return super.setProperty(key, param);
  }

  @Override
  public void refreshData(WXComponent component) {
    super.refreshData(component);
    // Re-reads src from the refreshed attributes so a reused component shows the new image.
    if (component instanceof zoomImage) {
      setSrc(component.getBasicComponentData().getAttrs().getImageSrc());
    }
  }

  @WXComponentProp(name = "resizeMode")
  public void setResizeMode(String resizeMode) {
    getHostView().setScaleType(getResizeMode(resizeMode));
  }

  /**
   * Empty or unknown values fall back to FIT_XY; for example "cover" gives CENTER_CROP and
   * "contain" gives FIT_CENTER.
   */
  private ImageView.ScaleType getResizeMode(String resizeMode) {
    ImageView.ScaleType mode = ImageView.ScaleType.FIT_XY;
    if (TextUtils.isEmpty(resizeMode)) {
      return mode;
    }
    switch (resizeMode) {
      case "cover":
        mode = ImageView.ScaleType.CENTER_CROP;
        break;
      case "contain":
        mode = ImageView.ScaleType.FIT_CENTER;
        break;
      case "stretch":
        mode = ImageView.ScaleType.FIT_XY;
        break;
      default:
        mode = ImageView.ScaleType.FIT_XY;
        break;
    }
    return mode;
  }

  /**
   * Uses the same mapping as resizeMode, so both attributes behave identically.
   */
  @WXComponentProp(name = "resize")
  public void setResize(String resizeMode) {
    getHostView().setScaleType(getResizeMode(resizeMode));
  }

  /**
   * When no drawable can be resolved the current image stays as it is.
   */
  private void setLocalSrc(Uri uri){
    Drawable drawableFromLoaclSrc = ImgURIUtil.getDrawableFromLoaclSrc(getContext(), uri);
    if (drawableFromLoaclSrc != null) {
      ImageView view = getHostView();
      if (view != null) {
        view.setImageDrawable(drawableFromLoaclSrc);
      }
    }
  }

  @WXComponentProp(name = "src")
  public void setSrc(String src) {
    if (src == null) {
      return;
    }
    // Rewritten with the "image" type; only the "local" scheme takes the local path, and every
    // other scheme, or none, is sent to the loader adapter.
    Uri rewrited = getInstance().rewriteUri(Uri.parse(src), "image");
    String scheme = rewrited.getScheme();
    if("local".equals(scheme)){
      setLocalSrc(rewrited);
    }else {
      setRemoteSrc(rewrited);
    }
  }

  /**
   * Builds the loading strategy, then hands the url, host view, quality and strategy to the
   * instance's loader adapter.
   */
  private void setRemoteSrc(Uri rewrited){
    WXImageStrategy strategy = new WXImageStrategy();
    strategy.isClipping = true;
    // Sharpening is on only when the attribute equals SHARPEN; any other value leaves it off.
    strategy.isSharpen = (getBasicComponentData().getAttrs().getImageSharpen() == WXImageSharpen.SHARPEN);
    // Rounded corners come from the border radius in updateProperties; no blur filter is taken.
    strategy.blurRadius = 0;
    strategy.setImageListener(new WXImageStrategy.ImageListener() {
      @Override
      public void onImageFinish(String url, ImageView imageView, boolean result, Map extra) {
        // The event is built only when a "load" listener is registered; the natural size is
        // reported as 0 by 0 whenever the view does not hold an ImageDrawable, as after a failed
        // load.
        if (getBasicComponentData() != null && getBasicComponentData().getEvents().contains("load")) {

          Map<String, Object> params = new HashMap<>();
          Map<String, Object> sizeParams = new HashMap<>(2);
          if (imageView != null && imageView.getDrawable() != null && imageView.getDrawable() instanceof ImageDrawable) {
            sizeParams.put("naturalWidth", ((ImageDrawable) imageView.getDrawable()).getBitmapWidth());
            sizeParams.put("naturalHeight", ((ImageDrawable) imageView.getDrawable()).getBitmapHeight());
          }else {
            sizeParams.put("naturalWidth", 0);
            sizeParams.put("naturalHeight", 0);
          }
          if (getBasicComponentData() != null && containsEvent("load")) {
            params.put("success", result);
            params.put("size", sizeParams);
            fireEvent("load", params);
          }
        }
      }
    });
    WXSDKInstance instance = getInstance();
    // A non-empty placeholder is rewritten the same way as src so both resolve alike.
    if (getBasicComponentData().getAttrs().containsKey("placeHolder")) {
      String placeHolder = (String) getBasicComponentData().getAttrs().get("placeHolder");
      if (!TextUtils.isEmpty(placeHolder)) {
        strategy.placeHolder = instance.rewriteUri(Uri.parse(placeHolder), "image").toString();
      }
    }

    IWXImgLoaderAdapter imgLoaderAdapter = getInstance().getImgLoaderAdapter();
    // Without a loader adapter nothing is loaded and no load event fires.
    if (imgLoaderAdapter != null) {
      imgLoaderAdapter.setImage(rewrited.toString(), getHostView(), getBasicComponentData().getAttrs().getImageQuality(), strategy);
    }

  }


  @Override
  public void updateProperties(Map<String, Object> props) {
    super.updateProperties(props);
    // Radii are only applied once component data exists and the host is the zoom view.
    if (getBasicComponentData() == null || !(getHostView() instanceof zoomImageView)) {
      return;
    }
    zoomImageView image = (zoomImageView) getHostView();
    float[] borderRadius;
    BorderDrawable borderDrawable = WXViewUtils.getBorderDrawable(getHostView());
    // Radii are measured against the content box; without a border drawable, all eight values (an
    // x and y pair per corner) stay zero, giving square corners.
    if (borderDrawable != null) {
      RectF borderRect = new RectF(0, 0, WXDomUtils.getContentWidth(this), WXDomUtils.getContentHeight(this));
      borderRadius = borderDrawable.getBorderRadius(borderRect);
    } else {
      borderRadius = new float[8];
      borderRadius[0] = 0;
      borderRadius[1] = 0;
      borderRadius[2] = 0;
      borderRadius[3] = 0;
      borderRadius[4] = 0;
      borderRadius[5] = 0;
      borderRadius[6] = 0;
      borderRadius[7] = 0;
    }
    // Storing the radii on the view makes drawables set later pick them up; the current drawable
    // is updated only when its radii differ.
    image.setBorderRadius(borderRadius);
    Drawable drawable = image.getDrawable();
    if (drawable != null && drawable instanceof ImageDrawable) {
      ImageDrawable imageDrawable = (ImageDrawable) drawable;
      float[] corners = imageDrawable.getCornerRadii();
      if (!Arrays.equals(corners, borderRadius)) {
        imageDrawable.setCornerRadii(borderRadius);
      }
    }
    // Signals the framework after the radii are in place.
    readyToRender();
  }

  /**
   * Factory that also copies placeHolder into a missing src, so attributes with only placeHolder
   * "p.png" render "p.png" as the image.
   */
  public static class Ceator implements ComponentCreator {
    @Override
    public WXComponent createInstance(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) throws IllegalAccessException, InvocationTargetException, InstantiationException {
      //兼容placeHolder图片
      if(!basicComponentData.getAttrs().containsKey("src")
              && basicComponentData.getAttrs().containsKey("placeHolder")){
        basicComponentData.getAttrs().put("src",basicComponentData.getAttrs().get("placeHolder").toString());
      }
      return new zoomImage(instance, parent, basicComponentData);
    }
  }
}
