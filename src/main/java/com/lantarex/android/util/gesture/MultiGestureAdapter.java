/*
 * No-op implementation of every MultiGestureListener callback, so a listener can extend it and
 * override only the events it needs.
 */
package com.lantarex.android.util.gesture;

import com.lantarex.android.util.geometry.base.Vector2D;

public class MultiGestureAdapter implements MultiGestureListener
{
    @Override
    public void onScaleStart()
    {
    }

    @Override
    public void onSingleStart(int tapCount, int maxPointerCount)
    {
    }

    @Override
    public void onTapDown(int tapCount, int maxPointerCount, Vector2D<Float> point)
    {
    }

    /**
     * dX and dY are the change in the focus point since the previous move, measured from the
     * pointers' previous and current positions.
     */
    @Override
    public void onDrag(int tapCount, int pointerCount, Vector2D<Float> point, float dX, float dY)
    {
    }

    /**
     * scale is the ratio of the current to the previous distance between the two pinching
     * pointers, so a value above 1 means they are spreading apart.
     */
    @Override
    public void onScale(Vector2D<Float> point, float scale)
    {
    }

    @Override
    public void onPointerDown(PointerState p)
    {
    }

    @Override
    public void onScaleEnd()
    {
    }

    @Override
    public void onSingleEnd(int tapCount, int maxPointerCount)
    {
    }

    @Override
    public void onTapUp(int tapCount, int maxPointerCount, Vector2D<Float> point)
    {
    }

    /**
     * Fired for a pointer that is still down once the long-press timeout has passed.
     */
    @Override
    public void onPointerTimeout(PointerState p)
    {
    }

    @Override
    public void onLongPress(PointerState p)
    {
    }
}
