/*
 * Supplies the integer thresholds and timeouts read by the gesture detector's timers and movement
 * checks.
 */
package com.lantarex.android.util.gesture;

public interface GestureConfig
{
    int getSpreadThreshold();
    int getMoveThreshold();
    int getPressDuration();
    int getLongPressTimeout();
    int getTapTimeout();
}
