// Stand-in for the TRTC SDK's beauty filter manager (native core, can't load on a JVM): keeps the
// style and levels that a video frame would be filtered with.
package com.tencent.liteav.beauty;

public class TXBeautyManager {
    public static final int TXBeautyStyleSmooth = 0;
    public static final int TXBeautyStyleNature = 1;

    private int beautyStyle = TXBeautyStyleSmooth;
    private float beautyLevel;
    private float whitenessLevel;

    public void setBeautyStyle(int beautyStyle) {
        this.beautyStyle = beautyStyle;
    }

    public void setBeautyLevel(float beautyLevel) {
        this.beautyLevel = beautyLevel;
    }

    public void setWhitenessLevel(float whitenessLevel) {
        this.whitenessLevel = whitenessLevel;
    }
}
