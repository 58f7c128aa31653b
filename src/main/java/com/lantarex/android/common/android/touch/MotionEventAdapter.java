/*
 * Translates Android MotionEvents into GestureHandler calls. A down or up action reports only the
 * pointer it refers to, with the first down and the final up getting their own callbacks. A move
 * reports every active pointer between onGestureStart and onGestureEnd, and a cancel maps to
 * onCancel. Any other action is ignored but still counts as accepted.
 */
package com.lantarex.android.common.android.touch;

import android.view.MotionEvent;

import com.lantarex.android.util.geometry.Point2;
import com.lantarex.android.util.gesture.EventFilter;
import com.lantarex.android.util.gesture.GestureHandler;

public class MotionEventAdapter
implements EventFilter
{
    private GestureHandler gestureListener;


    public MotionEventAdapter ( GestureHandler listener )
    {
        this.gestureListener = listener;
    }


    /**
     * Throws for anything that is not a MotionEvent instead of returning false; for every
     * MotionEvent it returns true.
     */
    @Override
    public boolean accepts ( Object platformData )
    {
        if ( platformData instanceof MotionEvent == false ) {
            throw new RuntimeException( "Invalid platform data: not a MotionEvent!" );
        } else {
            MotionEvent motion = (MotionEvent)platformData;
            int action = motion.getAction();
            // The low byte holds the action type. For pointer down and up events the pointer index
            // sits in the bits above it and is removed here.
            int actionType = action & MotionEvent.ACTION_MASK;

            int pointerIndex;
            int pointerId;
            Point2<Float> position;
            switch (actionType) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    // For ACTION_DOWN and ACTION_UP the index bits are zero, so pointer 0 is used.
                    pointerIndex = getPointerIndex( action );
                    pointerId = motion.getPointerId( pointerIndex );
                    position = new Point2<>( motion.getX(pointerIndex), motion.getY(pointerIndex) );
                    if ( actionType == MotionEvent.ACTION_DOWN ) {
                        gestureListener.onFirstPointerDown( pointerIndex, pointerId, position );
                    } else {
                        gestureListener.onPointerDown( pointerIndex, pointerId, position );
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    pointerIndex = getPointerIndex( action );
                    pointerId = motion.getPointerId( pointerIndex );
                    position = new Point2<>( motion.getX(pointerIndex), motion.getY(pointerIndex) );
                    if ( actionType == MotionEvent.ACTION_UP ) {
                        gestureListener.onPointerRelease( pointerIndex, pointerId, position );
                    } else {
                        gestureListener.onPointerUp( pointerIndex, pointerId, position );
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    gestureListener.onCancel();
                    break;

                // A move event carries positions for all pointers at once, so each one is reported
                // with its index and its stable id. Historical samples are not read.
                case MotionEvent.ACTION_MOVE: {
                    int pointerCount = motion.getPointerCount();
                    if ( pointerCount > 0 ) {
                        gestureListener.onGestureStart();
                        for ( pointerIndex = 0; pointerIndex < pointerCount; ++pointerIndex ) {
                            pointerId = motion.getPointerId( pointerIndex );
                            position = new Point2<>( motion.getX(pointerIndex), motion.getY(pointerIndex) );
                            gestureListener.onPointerMove( pointerIndex, pointerId, position );
                        }
                        gestureListener.onGestureEnd();
                    }
                } break;
            }

            return true;
        }
    }


    /**
     * ACTION_POINTER_DOWN for the second finger is 0x105: masking with 0xff00 and shifting by 8
     * gives index 1.
     */
    public static int getPointerIndex (int action)
    {
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
}
