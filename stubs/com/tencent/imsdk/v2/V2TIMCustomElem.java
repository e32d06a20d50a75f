package com.tencent.imsdk.v2;

import com.tencent.imsdk.TIMCustomElem;

/* Stand-in for the Tencent IM SDK (com.tencent.imsdk:imsdk, whose native core cannot load on a JVM): custom element. */
public class V2TIMCustomElem extends V2TIMElem {
    private final TIMCustomElem elem;

    V2TIMCustomElem(TIMCustomElem elem) {
        this.elem = elem;
    }

    public byte[] getData() {
        return elem.getData();
    }
}
