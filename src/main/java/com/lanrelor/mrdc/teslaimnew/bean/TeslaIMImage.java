/*
 * Holds the size, type label, UUID, URL and byte size of one image variant, filled by one of three
 * constructors from a V1 SDK image, a V2 SDK image or a local file. Both SDK paths store the type
 * as a V1 `TIMImageType` name, so callers see the same labels whichever SDK produced the image.
 */
package com.lanrelor.mrdc.teslaimnew.bean;

import com.tencent.imsdk.TIMImage;
import com.tencent.imsdk.TIMImageType;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.lanrelor.mrdc.teslaimnew.utils.FileUtil;

public class TeslaIMImage {
    public long width;
    public long height;
    public String type;
    public String uuid;
    public String url;
    public long size;

    /**
     * Copies the V1 image fields; `url` is not set here and stays null.
     */
    public TeslaIMImage(TIMImage timImage) {
        this.width = timImage.getWidth();
        this.height = timImage.getHeight();
        this.size = timImage.getSize();
        this.type = timImage.getType().name();
        this.uuid = timImage.getUuid();
    }

    /**
     * Only width and height are filled, from index 0 and 1 of the array `FileUtil.getImageSize`
     * returns; `type`, `uuid` and `url` stay null and `size` stays 0.
     */
    public TeslaIMImage(String imagePath) {
        int[] imageWidthAndHeight = FileUtil.getImageSize(imagePath);
        this.width = imageWidthAndHeight[0];
        this.height = imageWidthAndHeight[1];
    }

    public TeslaIMImage(V2TIMImageElem.V2TIMImage v2TIMImage) {
        this.width = v2TIMImage.getWidth();
        this.height = v2TIMImage.getHeight();
        this.size = v2TIMImage.getSize();
        this.url = v2TIMImage.getUrl();
        this.uuid = v2TIMImage.getUUID();
        // Maps the V2 int type constant to the matching V1 enum name, for example the origin
        // constant becomes "Original"; any other value leaves `type` null.
        switch (v2TIMImage.getType()) {
            case V2TIMImageElem.V2TIM_IMAGE_TYPE_ORIGIN:
                this.type = TIMImageType.Original.name();
                break;
            case V2TIMImageElem.V2TIM_IMAGE_TYPE_LARGE:
                this.type = TIMImageType.Large.name();
                break;
            case V2TIMImageElem.V2TIM_IMAGE_TYPE_THUMB:
                this.type = TIMImageType.Thumb.name();
                break;
            default:
                break;
        }


    }
}
