/*
 * Events from the multi-touch detector. Swipe and pinch each come as a start and end pair. Taps
 * report down and up with a 1-based tap count and the peak pointer count. Drag and scale carry the
 * current focus point.
 */
package com.lantarex.android.util.gesture;

import com.lantarex.android.util.geometry.base.Vector2D;

public interface MultiGestureListener
{
    void onScaleStart();

    void onSingleStart(int tapCount, int maxPointerCount);

    void onTapDown(int tapCount, int maxPointerCount, Vector2D<Float> point);

    void onDrag(int tapCount, int pointerCount, Vector2D<Float> point, float dX, float dY);

    void onScale(Vector2D<Float> point, float scale);

    void onPointerDown(PointerState p);

    void onScaleEnd();

    void onSingleEnd(int tapCount, int maxPointerCount);

    void onTapUp(int tapCount, int maxPointerCount, Vector2D<Float> point);

    //The press of this pointer has exceeded the long press timeout.
    void onPointerTimeout(PointerState p);

    /**
     * Receives the first tracked pointer when no tap was counted before the long-press delay ran
     * out.
     */
    void onLongPress(PointerState p);
}
