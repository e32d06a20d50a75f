package com.tencent.imsdk;

/* Stand-in for the Tencent IM SDK (com.tencent.imsdk:imsdk, whose native core cannot load on a JVM): text element. */
public class TIMTextElem extends TIMElem {
    private final String text;

    public TIMTextElem(String text) {
        super(TIMElemType.Text);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
