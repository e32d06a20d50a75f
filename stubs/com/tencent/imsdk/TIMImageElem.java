package com.tencent.imsdk;

import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/* Stand-in for the Tencent IM SDK (com.tencent.imsdk:imsdk, whose native core cannot load on a JVM): image element with its three
 * sizes. The path is the sender's local file; a receiver's copy has an empty path. */
public class TIMImageElem extends TIMElem {
    private final String path;
    private final List<TIMImage> images;

    public TIMImageElem(String path) {
        super(TIMElemType.Image);
        this.path = path;
        this.images = new ArrayList<>();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        String uuid = UUID.randomUUID().toString();
        for (TIMImageType type : TIMImageType.values()) {
            images.add(new TIMImage(type, uuid + "_" + type.ordinal(), options.outWidth, options.outHeight,
                    new File(path).length(), path));
        }
    }

    private TIMImageElem(List<TIMImage> images) {
        super(TIMElemType.Image);
        this.path = "";
        this.images = images;
    }

    @Override
    public TIMElem copyForReceiver() {
        return new TIMImageElem(images);
    }

    public String getPath() {
        return path;
    }

    public List<TIMImage> getImageList() {
        return images;
    }
}
