package com.lantarex.android.sdk;

import android.content.Context;
import android.util.AttributeSet;

import com.lantarex.android.scccommon.view.StreamLayout;

/**
 * StreamLayout that the camera stream draws into; pass it to LantarexSession.startCamera.
 */
public class LantarexInsightView extends StreamLayout
{
    public LantarexInsightView(Context context) {
        super(context);
    }

    public LantarexInsightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LantarexInsightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getMinimumPreviewHeight() {
        return 400;
    }

    @Override
    public double getMaximumPreviewRatioTolerance() {
        return 0.3;
    }
}
