/*
 * Immutable holder for one selected image's path, set once when the object is created.
 */
package com.obmerex.collect.yilianWebView.model;

/**
 * 选中的图片
 */
public class PhotoModel {
    private String originalPath;

    public PhotoModel(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
