package com.tencent.imsdk.v2;

import com.tencent.imsdk.TIMSoundElem;

/* Stand-in for the Tencent IM SDK (com.tencent.imsdk:imsdk, whose native core cannot load on a JVM): sound element. */
public class V2TIMSoundElem extends V2TIMElem {
    private final TIMSoundElem elem;

    V2TIMSoundElem(TIMSoundElem elem) {
        this.elem = elem;
    }

    public String getUUID() {
        return elem.getUuid();
    }

    public void downloadSound(String path, V2TIMDownloadCallback callback) {
        download(elem.getSourcePath(), path, callback);
    }
}
