package com.tencent.imsdk;

/* Stand-in for the Tencent IM SDK (com.tencent.imsdk:imsdk, whose native core cannot load on a JVM): custom element; data and ext are never null. */
public class TIMCustomElem extends TIMElem {
    private final byte[] data;
    private final String desc;
    private final byte[] ext;

    public TIMCustomElem(byte[] data, String desc, byte[] ext) {
        super(TIMElemType.Custom);
        this.data = data == null ? new byte[0] : data;
        this.desc = desc == null ? "" : desc;
        this.ext = ext == null ? new byte[0] : ext;
    }

    public byte[] getData() {
        return data;
    }

    public String getDesc() {
        return desc;
    }

    public byte[] getExt() {
        return ext;
    }
}
