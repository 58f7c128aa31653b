/*
 * Callbacks for raw pointer events: a start and end bracket around each gesture, first and later
 * pointer downs, release, up and move, each with index, id and position, plus cancellation. The
 * detector's implementation only records moves and acts on them at gesture end.
 */
package com.lantarex.android.util.gesture;

import com.lantarex.android.util.geometry.Point2;

public interface GestureHandler
{
    void onCancel();
    boolean onGestureStart();
    boolean onGestureEnd();
    boolean onFirstPointerDown(int pointerIndex, int pointerId, Point2<Float> point);
    boolean onPointerDown(int pointerIndex, int pointerId, Point2<Float> point);
    boolean onPointerRelease(int pointerIndex, int pointerId, Point2<Float> point);
    boolean onPointerUp(int pointerIndex, int pointerId, Point2<Float> point);
    boolean onPointerMove(int pointerIndex, int pointerId, Point2<Float> point);
}
