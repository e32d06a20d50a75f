package com.tencent.imsdk.v2;

import com.tencent.imsdk.TIMImage;
import com.tencent.imsdk.TIMImageElem;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for the Tencent IM SDK (com.tencent.imsdk:imsdk, whose native core cannot load on a JVM): image element and its sizes. */
public class V2TIMImageElem extends V2TIMElem {
    public static final int V2TIM_IMAGE_TYPE_ORIGIN = 0;
    public static final int V2TIM_IMAGE_TYPE_THUMB = 1;
    public static final int V2TIM_IMAGE_TYPE_LARGE = 2;

    private final TIMImageElem elem;

    V2TIMImageElem(TIMImageElem elem) {
        this.elem = elem;
    }

    public String getPath() {
        return elem.getPath();
    }

    public List<V2TIMImage> getImageList() {
        List<V2TIMImage> list = new ArrayList<>();
        for (TIMImage image : elem.getImageList()) {
            list.add(new V2TIMImage(image));
        }
        return list;
    }

    public static class V2TIMImage {
        private final TIMImage image;

        V2TIMImage(TIMImage image) {
            this.image = image;
        }

        public String getUUID() {
            return image.getUuid();
        }

        /** TIMImageType's ordinal is the V2 type constant. */
        public int getType() {
            return image.getType().ordinal();
        }

        public int getWidth() {
            return (int) image.getWidth();
        }

        public int getHeight() {
            return (int) image.getHeight();
        }

        public int getSize() {
            return (int) image.getSize();
        }

        public String getUrl() {
            // This gives a file URL of the sender's local file, whereas the real SDK gives the
            // image's download URL on the IM cloud.
            return "file://" + image.getSourcePath();
        }

        public void downloadImage(String path, V2TIMDownloadCallback callback) {
            download(image.getSourcePath(), path, callback);
        }
    }
}
