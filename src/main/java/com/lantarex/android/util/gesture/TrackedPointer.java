/*
 * Mutable PointerState that the detector updates on each move. Start, current and previous all
 * begin as the same copied point. An update shifts current into previous only when the position
 * actually changes.
 */
package com.lantarex.android.util.gesture;

import com.lantarex.android.util.geometry.Point2;

public class TrackedPointer extends PointerState
{
    public TrackedPointer(int id, Point2<Float> start)
    {
        pointerId = id;
        startPoint = start.copy();
        currentPoint = startPoint;
        previousPoint = currentPoint;
    }

    public boolean updatePoint(Point2<Float> current)
    {
        // Relies on the pair type's equals, so an unchanged position returns false and leaves the
        // detector's moved flag unset.
        if (!current.equals(currentPoint))
        {
            previousPoint = currentPoint;
            currentPoint = current.copy();
            return true;
        }

        return false;
    }

    public boolean updatePoint(float x, float y)
    {
        return updatePoint(new Point2<Float>(x, y));
    }
}
