package com.tencent.imsdk;

/* Stand-in for the Tencent IM SDK (com.tencent.imsdk:imsdk, whose native core cannot load on a JVM): face (emoticon) element. */
public class TIMFaceElem extends TIMElem {
    private final int index;
    private final byte[] data;

    public TIMFaceElem(int index, byte[] data) {
        super(TIMElemType.Face);
        this.index = index;
        this.data = data;
    }

    public int getIndex() {
        return index;
    }

    public byte[] getData() {
        return data;
    }
}
