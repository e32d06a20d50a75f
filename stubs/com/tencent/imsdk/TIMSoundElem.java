package com.tencent.imsdk;

import java.io.File;
import java.util.UUID;

/* Stand-in for the Tencent IM SDK (com.tencent.imsdk:imsdk, whose native core cannot load on a JVM): sound element. The path is the
 * sender's local file; a receiver's copy has an empty path and downloads from the sender's file. */
public class TIMSoundElem extends TIMElem {
    private final String path;
    private final String sourcePath;
    private final String uuid;
    private final long duration;
    private final long dataSize;

    public TIMSoundElem(String path, long duration) {
        this(path, path, UUID.randomUUID().toString(), duration, new File(path).length());
    }

    private TIMSoundElem(String path, String sourcePath, String uuid, long duration, long dataSize) {
        super(TIMElemType.Sound);
        this.path = path;
        this.sourcePath = sourcePath;
        this.uuid = uuid;
        this.duration = duration;
        this.dataSize = dataSize;
    }

    @Override
    public TIMElem copyForReceiver() {
        return new TIMSoundElem("", sourcePath, uuid, duration, dataSize);
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    public String getUuid() {
        return uuid;
    }

    public long getDataSize() {
        return dataSize;
    }

    /** The sender's file that a download copies (stand-in helper). */
    public String getSourcePath() {
        return sourcePath;
    }
}
