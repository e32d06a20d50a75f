package com.lanrelor.mrdc.teslaimnew.bean;

import android.text.TextUtils;

import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.util.ArrayList;
import java.util.List;

public class TeslaImImageMessage {
    public String path;
    public boolean isOri;
    public ArrayList<TeslaIMImage> teslaIMImages;

    public TeslaImImageMessage(V2TIMMessage v2TIMMessage) {
        teslaIMImages = new ArrayList<>();

        V2TIMImageElem v2TIMImageElem = v2TIMMessage.getImageElem();
        //本地路径补上 file:// 前缀
        if (!v2TIMImageElem.getPath().startsWith("file://")) {
            path = "file://" + v2TIMImageElem.getPath();
        }
        // True only when the prefix step above assigned `path`; otherwise `path` is still null
        // here and `isOri` is false.
        isOri = !TextUtils.isEmpty(this.path);

        List<V2TIMImageElem.V2TIMImage> v2TIMImages = v2TIMImageElem.getImageList();
        for (int k = 0; k < v2TIMImages.size(); k++) {
            teslaIMImages.add(new TeslaIMImage(v2TIMImages.get(k)));
        }
    }
}
