/*
 * Declares image operations: picking images, previewing a set of URLs, reading image information
 * and saving an image to the photo album. The callback-taking methods report through a bridge
 * callback.
 */
package com.lanrelor.mrdc.teslacore.module.adapter;

import android.content.Context;

import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;

import java.util.List;

public interface TSLImageAdapterInterface {
    /**
     * The count, already selected paths, size and type option lists and compression ratio are
     * passed as given; the interface sets no range for count or compressRatio.
     */
    void chooseImage(Context context, int count, List<String> selectedPaths, List<String> sizeList, List<String> typeList,float compressRatio,  TSLCallAdapterInterface function);
    /**
     * Preview takes no callback and returns void, so callers get no completion signal.
     */
    void previewImage(Context context, String currentUrl,List<String> urls,boolean isLongPressSaveImage);
    void getImageInfo(Context context,String url, TSLCallAdapterInterface function);
    void saveImageToPhotosAlbum(Context context,String url, TSLCallAdapterInterface function);
}
