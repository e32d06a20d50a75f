package com.tencent.imsdk;

/* Stand-in for the Tencent IM SDK (com.tencent.imsdk:imsdk, whose native core cannot load on a JVM): one size of an image element;
 * every size downloads from the sender's file. */
public class TIMImage {
    private final TIMImageType type;
    private final String uuid;
    private final long width;
    private final long height;
    private final long size;
    private final String sourcePath;

    public TIMImage(TIMImageType type, String uuid, long width, long height, long size, String sourcePath) {
        this.type = type;
        this.uuid = uuid;
        this.width = width;
        this.height = height;
        this.size = size;
        this.sourcePath = sourcePath;
    }

    public TIMImageType getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    public long getWidth() {
        return width;
    }

    public long getHeight() {
        return height;
    }

    public long getSize() {
        return size;
    }

    /** The sender's file that a download copies (stand-in helper). */
    public String getSourcePath() {
        return sourcePath;
    }
}
