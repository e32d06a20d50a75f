// Stand-in for the TRTC SDK's TXCloudVideoView (the SDK's native core can't load on a JVM): a
// plain FrameLayout that layouts can hold and that TRTCCloud renders a video stream into.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
