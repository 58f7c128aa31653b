/*
 * Reads touch distances and timeouts from the system ViewConfiguration once, in the constructor.
 * Distances are stored both plain and squared, so they can be compared with squared distances
 * without taking a square root.
 */
package com.lantarex.android.common.android.touch;

import android.content.Context;
import android.view.ViewConfiguration;

import com.lantarex.android.util.gesture.GestureConfig;

public class TouchSettings
implements GestureConfig
{
    private int touchSlop;
    private int touchSlopSquared;
    private int doubleTapSlop;
    private int doubleTapSlopSquared;
    private int minimumFlingVelocity;
    private int maximumFlingVelocity;

    // stock timeouts taken from ViewConfiguration
    private int longPressTimeout;
    private int tapTimeout;
    private int doubleTapTimeout;

    // multiples of the touch slop used for multi-finger gestures
    private int doubleSlop;
    private int doubleSlopSquared;
    private int tripleSlop;
    private int tripleSlopSquared;


    public TouchSettings ( Context context )
    {
        ViewConfiguration viewConfig = ViewConfiguration.get( context );

        // Scaled values are in pixels for the display density of the given context.
        touchSlop = viewConfig.getScaledTouchSlop();
        touchSlopSquared = touchSlop * touchSlop;

        doubleTapSlop = viewConfig.getScaledDoubleTapSlop();
        doubleTapSlopSquared = doubleTapSlop * doubleTapSlop;

        minimumFlingVelocity = viewConfig.getScaledMinimumFlingVelocity();
        maximumFlingVelocity = viewConfig.getScaledMaximumFlingVelocity();

        // These timeouts are in milliseconds and come from static methods, so they do not depend
        // on the context.
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
        tapTimeout = ViewConfiguration.getTapTimeout();
        doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();

        // For a touch slop of 8 px, the double slop is 16 (256 squared) and the triple slop is 24
        // (576 squared).
        doubleSlop = touchSlop * 2;
        doubleSlopSquared = (doubleSlop * doubleSlop);
        tripleSlop = touchSlop * 3;
        tripleSlopSquared = tripleSlop * tripleSlop;
    }


    /**
     * Returns the triple touch slop squared, a squared distance, so it is compared against dx*dx +
     * dy*dy rather than a plain distance.
     */
    @Override public int getSpreadThreshold () { return tripleSlopSquared; }
    @Override public int getMoveThreshold () { return touchSlopSquared; }
    @Override public int getPressDuration () { return longPressTimeout; }
    @Override public int getLongPressTimeout () { return tapTimeout; }
    @Override public int getTapTimeout () { return doubleTapTimeout; }
}
