/*
 * Copies a V1 sound element's local path, duration, UUID and data size into public fields at
 * construction; no reference to the element is kept.
 */
package com.lanrelor.mrdc.teslaimnew.bean;

import com.tencent.imsdk.TIMSoundElem;

public class TeslaImSoundMessage {
    public String path;
    public long duration;
    //音频的唯一 ID
    public String uuid;
    public long dataSize;

    public TeslaImSoundMessage(TIMSoundElem timSoundElem) {
        this.path = timSoundElem.getPath();
        this.duration = timSoundElem.getDuration();
        this.uuid = timSoundElem.getUuid();
        this.dataSize = timSoundElem.getDataSize();
    }
}
