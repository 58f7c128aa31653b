/*
 * Read-only view of one pointer's id and its start, current and previous positions, with the
 * fields set by subclasses. The current and previous getters return copies, but the start getter
 * returns the stored object itself.
 */
package com.lantarex.android.util.gesture;

import com.lantarex.android.util.geometry.Point2;

public class PointerState
{
    protected int pointerId = 0;
    protected Point2<Float> previousPoint = null;
    protected Point2<Float> currentPoint = null;
    protected Point2<Float> startPoint = null;

    protected PointerState()
    {
    }

    public int getPointerId()
    {
        return pointerId;
    }

    public Point2<Float> getStartPoint()
    {
        return startPoint;
    }

    public Point2<Float> getCurrentPoint()
    {
        return currentPoint.copy();
    }

    public Point2<Float> getPreviousPoint()
    {
        return previousPoint.copy();
    }
}
