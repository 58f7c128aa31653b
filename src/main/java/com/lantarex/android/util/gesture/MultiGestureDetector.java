package com.lantarex.android.util.gesture;

import com.lantarex.android.util.BlogLogger;
import com.lantarex.android.util.ServiceFactory;
import com.lantarex.android.util.geometry.Point2;
import com.lantarex.android.util.geometry.Triangle;
import com.lantarex.android.util.message.MessageCallback;
import com.lantarex.android.util.message.MessageScheduler;

/**
 * Turns pointer callbacks into taps, long presses, swipes and pinches for up to three pointers,
 * using delayed scheduler messages as timers.
 */
public class MultiGestureDetector implements EventFilter
{
    private static final String TAG = "MultiGestureDetector";

    //Message token constants
    private static final int MESSAGE_TAPDOWN = 5;
    /**
     * handleMessage throws on any other token, so a new token needs a case there.
     */
    private static final int MESSAGE_LONGPRESS_START = 4;
    private static final int MESSAGE_POINTER_TIMEOUT = 6;

    //State constants
    private static final int STATE_IDLE = 0;
    /**
     * Leaving idle freezes maxPointers at the current pointer count. Only a return to idle clears
     * it.
     */
    private static final int STATE_SWIPE = 1;
    private static final int STATE_LONG_PRESS = 2;
    private static final int STATE_PINCH = 3;

    //A convenience construct.
    private class MessageHandlerImpl implements MessageCallback
    {
        @Override
        public void handleMessage(int what, Object param)
        {
            switch (what)
            {
                case MESSAGE_LONGPRESS_START:
                    //If there have been no up events > long press timeout after the first pointer
                    //went down we are in a long press state.
                    if (tapCount == 0)
                    {
                        // The message survives only if no second pointer, last pointer up or state
                        // change removed it.
                        transitionTo(STATE_LONG_PRESS);
                    }
                    break;

                case MESSAGE_POINTER_TIMEOUT:
                    // param is the pointer sent with this message in onPointerDown.
                    listener.onPointerTimeout((PointerState) param);
                    break;

                case MESSAGE_TAPDOWN:
                    //If our internal state variables are in a certain state and this gets called
                    //we trigger the tap event. Otherwise this message gets reset/cancelled
                    //somewhere else
                    if (pointerCount == 0)
                    {
                        // Every pointer lifted before the timeout ran out, so the sequence ends
                        // with tapCount + 1 taps.
                        notifyTapUp();
                    }
                    break;

                default:
                    // Unknown tokens fail loudly instead of being dropped.
                    throw new RuntimeException("Unknown message " + what);
            }
        }
    }

    /**
     * %% %%
     * %% PRIVATE INNER CLASSES (Callbacks) %%
     * %% %%
     */
    private class GestureListenerImpl implements GestureHandler
    {
        /**
         * True once any pointer changed position between onGestureStart and onGestureEnd.
         */
        private boolean moved;

        @Override
        public boolean onFirstPointerDown(int pointerIndex, int pointerId, Point2<Float> point)
        {
            // A new gesture starts with no tracked pointers, no peak count and no focus.
            clearPointers();
            peakPointerCount = 0;
            focusPoint = null;

            return onPointerDown(pointerIndex, pointerId, point);
        }

        @Override
        public boolean onPointerDown(int pointerIndex, int pointerId, Point2<Float> point)
        {
            //Make sure we don't handle poorly formed multi touch gestures
            if(pointerCount >= (pointers.length) || ((maxPointers != 0 && pointerCount >= maxPointers)))
                return false;

            // Reached only with a free slot and, while a state is active, fewer pointers than when
            // it began.
            TrackedPointer p = new TrackedPointer(pointerId, point);
            addPointer(p);
            // Runs after addPointer, so pointerCount already includes p; the idle branch depends
            // on that count.
            MultiGestureDetector.this.onPointerDown(p);

            //Track the highest number of pointers down and remember the focus point of that set.
            if(peakPointerCount <= pointerCount)
            {
                // The <= also refreshes the focus when the count returns to an earlier peak, as in
                // 2 down, 1 up, 1 down.
                peakPointerCount = pointerCount;

                //Since a new pointer is down cancel any outstanding tap expiration, the timer is now in full
                //effect for all new pointers that are down
                if((peakPointerCount > 1) && messageScheduler.hasMessages(MESSAGE_TAPDOWN))
                {
                    // Restarting gives the whole set of fingers the full tap timeout from the
                    // latest finger down.
                    messageScheduler.removeMessages(MESSAGE_TAPDOWN);
                    messageScheduler.sendDelayed(MESSAGE_TAPDOWN, null, gestureConfig.getTapTimeout());
                }

                // Tap callbacks report this focus, not the focus at release.
                focusPoint = getCurrentFocus();
            }

            return true;
        }

        @Override
        public boolean onPointerRelease(int pointerIndex, int pointerId, Point2<Float> point)
        {
            return onPointerUp(pointerIndex, pointerId, point);
        }

        @Override
        public boolean onPointerUp(int pointerIndex, int pointerId, Point2<Float> point)
        {
            //Find the pointer. If not found, just ignore it.
            TrackedPointer p = findPointer(pointerId);
            if (p != null)
            {
                // Runs before removePointer, so pointerCount == 1 there still means p is the last
                // pointer.
                MultiGestureDetector.this.onPointerUp(p);
                removePointer(pointerId);
            }

            return true;
        }

        @Override
        public boolean onPointerMove(int pointerIndex, int pointerId, Point2<Float> point)
        {
            //The actual notification calls will be made in onGestureEnd()
            TrackedPointer p = findPointer(pointerId);
            // Unknown ids are ignored. One changed pointer is enough to mark the frame as moved.
            if(p != null)
                moved |= p.updatePoint(point.getX(), point.getY());

            return true;
        }

        @Override
        public boolean onGestureStart()
        {
            moved = false;
            return true;
        }

        @Override
        public boolean onGestureEnd()
        {
            // Frames with only downs or ups never reach drag or scale checks.
            if(moved)
                checkGesture();

            return true;
        }

        @Override
        public void onCancel()
        {
            reset();
        }
    }

    /**
     * Focus of the peak pointer set; null before the first pointer and after reset.
     */
    private Point2<Float> focusPoint;
    private MultiGestureListener listener;
    private GestureConfig gestureConfig;
    private MessageScheduler messageScheduler;

    /**
     * requiredTaps is the number of taps that completes a tap sequence,
     * tapCount is the count of taps in the current sequence, maxPointers is the
     * number of pointers down when the current state was entered.
     * maxPointers == 0 is a special case (idle, no limit on new pointers).
     */
    private int state = STATE_IDLE;
    private int maxPointers = 0;
    /**
     * With 2, the second tap is reported at pointer up instead of when the timer expires.
     */
    private int requiredTaps = 2;
    private int tapCount;

    private int peakPointerCount = 0;
    /**
     * Three slots match the counts computeFocus supports. Live pointers fill 0..pointerCount-1 in
     * down order, with no gaps.
     */
    private TrackedPointer[] pointers = new TrackedPointer[3];
    private int pointerCount = 0;
    private EventFilter eventFilter;

    public MultiGestureDetector(ServiceFactory factory, MultiGestureListener listener)
    {
        this.listener = listener;

        // Thrown before the factory is used, so nothing is connected for a null listener.
        if(listener == null)
            throw new RuntimeException("You must provide a ScreenMultiGestureListener!");

        gestureConfig = factory.getStore();
        messageScheduler = factory.connect(new MessageHandlerImpl(), true);
        eventFilter = factory.resolve(new GestureListenerImpl());
    }

    /**
     * %% %%
     * %% PUBLIC METHODS %%
     * %% %%
     */

    public void reset()
    {
        // Runs first so an active swipe or pinch gets its end callback. An idle transition does
        // not clear the tap timer, so it is removed below.
        transitionTo(STATE_IDLE);
        messageScheduler.removeMessages(MESSAGE_TAPDOWN);
        clearPointers();
        focusPoint = null;
    }

    private void transitionTo(int newState)
    {
        // Exit callbacks see the old state and the pointer count frozen when that state began.
        switch(state)
        {
            case STATE_IDLE:
                break;

            case STATE_SWIPE:
                listener.onSingleEnd(tapCount, maxPointers);
                break;

            case STATE_LONG_PRESS:
                break;

            case STATE_PINCH:
                listener.onScaleEnd();
                break;
        }

        // Every transition, even idle to idle, cancels both timers.
        messageScheduler.removeMessages(MESSAGE_LONGPRESS_START);
        messageScheduler.removeMessages(MESSAGE_POINTER_TIMEOUT);
        state = newState;

        if (state == STATE_IDLE)
        {
            // 0 means no pointer limit in onPointerDown. checkGesture then returns early while
            // pointers are down.
            maxPointers = 0;
        }
        else
        {
            // Drag and scale are emitted only while exactly this many pointers are down, and no
            // extra pointers are admitted.
            maxPointers = pointerCount;
            // An active state means this press is not a tap.
            messageScheduler.removeMessages(MESSAGE_TAPDOWN);

            switch (state)
            {
                case STATE_IDLE:
                    break;

                case STATE_SWIPE:
                    listener.onSingleStart(tapCount, maxPointers);
                    break;

                case STATE_PINCH:
                    listener.onScaleStart();
                    break;

                case STATE_LONG_PRESS:
                    // The long-press timer survives only with one pointer down, so index 0 is that
                    // pointer.
                    listener.onLongPress(pointers[0]);
                    break;
            }
        }
    }

    private void notifyTapDown()
    {
        // One-based: the first tap of a sequence is reported as 1.
        listener.onTapDown(tapCount + 1, peakPointerCount, focusPoint);
    }

    private void notifyTapUp()
    {
        listener.onTapUp(tapCount + 1, peakPointerCount, focusPoint);
    }

    private void onPointerDown(TrackedPointer p)
    {
        boolean pendingTap = false;

        //Now we can handle adjusting local state. Clear any outstanding long press
        //on any new pointer.
        if (state == STATE_IDLE)
        {
            // First pointer of a press, because p was added before this call.
            if (pointerCount == 1)
            {
                pendingTap = messageScheduler.hasMessages(MESSAGE_TAPDOWN);

                // Since there is an expectation that all pointers are all down or gesture has completely
                // been reset, we know this must be a new series of pointer down events. Each series
                // the MESSAGE_TAPDOWN gets canceled, it is reset here. If we know its sequential, and that
                // we fired a tap down, we can increment the tap count internally.
                messageScheduler.removeMessages(MESSAGE_TAPDOWN);

                // A live timer means the last press ended within the tap timeout, so this press
                // continues the sequence. The second press of a double tap makes tapCount 1.
                if (pendingTap)
                {
                    tapCount++;
                }
                else
                {
                    tapCount = 0;
                }

                //Wait and see if this pointerDown turns into a tap. If a second pointerDown happens
                //reset the tapdown cycle.
                messageScheduler.sendDelayed(MESSAGE_TAPDOWN, null, gestureConfig.getTapTimeout());

                //Set the press length check. Transition into long press state as appropriate.
                messageScheduler.removeMessages(MESSAGE_LONGPRESS_START);
                // Configured values of 500 and 100 would fire 600 after the first pointer down.
                messageScheduler.sendDelayed(MESSAGE_LONGPRESS_START, null, gestureConfig.getLongPressTimeout() + gestureConfig.getPressDuration());
            }
            else
            { //more than one pointer down cancels the pending long press
                // Two or more pointers can never become a long press.
                messageScheduler.removeMessages(MESSAGE_LONGPRESS_START);
            }
        }

        //Start this pointer's timeout; it is cleared when the pointer goes up
        messageScheduler.sendDelayed(MESSAGE_POINTER_TIMEOUT, p, gestureConfig.getLongPressTimeout());

        //Notify the listener
        listener.onPointerDown(p);
    }

    private void checkGesture()
    {
        // Snapshot taken before transitionTo can change state or maxPointers.
        int currentPointerCount = pointerCount;
        Point2<Float> focus;

        if (state == STATE_IDLE)
        {
            //Check to see if we should transition into PINCH state based on how much any 2 pointers are moving away/holding together
            if (currentPointerCount == 2 && tapCount == 0)
            {
                // Squared spans: distances 10 and 13 give 100 and 169, a difference of 69. A pinch
                // can only start on the first press of a sequence.
                float originalSpan = (Float) pointers[0].getStartPoint().squaredDistance(pointers[1].getStartPoint());
                float currentSpan = (Float) pointers[0].getCurrentPoint().squaredDistance(pointers[1].getCurrentPoint());

                if (Math.abs(currentSpan - originalSpan) > gestureConfig.getSpreadThreshold())
                    transitionTo(STATE_PINCH);
            }
            else
            {
                //Check to see if we should transition into a move state
                focus = getStartFocus();
                // Other counts, including two pointers after a tap, can only swipe. A focus move
                // of 3 by 4 gives 25 against the threshold.
                if (((Float) focus.squaredDistance(getCurrentFocus())) > gestureConfig.getMoveThreshold())
                    transitionTo(STATE_SWIPE);
            }
        }

        // In idle maxPointers is 0, so this returns. The frame that enters a state passes, so it
        // also emits the first drag or scale.
        if (currentPointerCount != this.maxPointers)
        {
            return;
        }

        //if we're active at all we'll notify. a) if we're moving all pointers we notify the move b) if we're pinching we
        //zoom
        switch (state)
        {
        case STATE_SWIPE:
            if (currentPointerCount == this.maxPointers)
            {
                focus = getCurrentFocus();
                Point2<Float> lastFocus = getPreviousFocus();
                // Focus moving from (7,6) to (10,10) gives dX 3 and dY 4.
                listener.onDrag(tapCount, pointerCount, focus, focus.getX() - lastFocus.getX(), focus.getY() - lastFocus.getY());
            }
            break;

        case STATE_PINCH:
            focus = getCurrentFocus();

            float deltaSpanX = (Float) pointers[0].getCurrentPoint().squaredDistance(pointers[1].getCurrentPoint());
            float deltaX = (float) Math.sqrt(deltaSpanX);

            float lastDeltaSpanX = (Float) pointers[0].getPreviousPoint().squaredDistance(pointers[1].getPreviousPoint());
            float lastDeltaX = (float) Math.sqrt(lastDeltaSpanX);

            // A zero previous span is skipped, so the ratio never divides by zero.
            if (lastDeltaX != 0)
                listener.onScale(focus, deltaX / lastDeltaX);

            break;
        }
    }

    private void onPointerUp(TrackedPointer p)
    {
        if(pointerCount == 1)
        {
            //Clear any long press. This is the last pointer up, so you can't be longpressing
            messageScheduler.removeMessages(MESSAGE_LONGPRESS_START);
            // The last pointer up ends any swipe, pinch or long press.
            transitionTo(STATE_IDLE);

            // A live tap timer means the press was short enough to count as a tap.
            if (messageScheduler.hasMessages(MESSAGE_TAPDOWN))
            {
                notifyTapDown();

                // A completed sequence is reported now. Otherwise MESSAGE_TAPDOWN reports it once
                // the timer ends with no pointer down.
                if (tapCount + 1 == requiredTaps)
                {
                    messageScheduler.removeMessages(MESSAGE_TAPDOWN);
                    notifyTapUp();
                }
            }
            //Otherwise we can keep the tapdown working in the background.
        }

        //Clear the remove pointer timeout
        messageScheduler.removeMessages(MESSAGE_POINTER_TIMEOUT, p);
    }

    /**
     * %% %%
     * %% EventFilter %%
     * %% %%
     */

    @Override
    public boolean accepts(Object event)
    {
        return eventFilter.accepts(event);
    }

    /**
     * %% %%
     * %% PRIVATE UTILITY METHODS %%
     * %% %%
     */
    private boolean addPointer(TrackedPointer p)
    {
        // A full array or a duplicate id is logged and leaves the list unchanged.
        if(pointerCount < pointers.length)
        {
            if(indexOfPointer(p.getPointerId()) == -1)
            {
                pointers[pointerCount] = p;
                pointerCount++;
                return true;
            }
            else
            {
                BlogLogger.info(TAG, "MultiGestureDetector: ERROR: Pointer already added!");
                return false;
            }
        }
        else
        {
            BlogLogger.info(TAG, "MultiGestureDetector: ERROR: There is some kind of bug leading us to attempt to add too many pointers!");
            return false;
        }
    }

    private TrackedPointer findPointer(int pointerId)
    {
        int index = indexOfPointer(pointerId);

        if (index == -1)
        {
            return null;
        }
        else
        {
            return pointers[index];
        }
    }

    private int indexOfPointer(int pointerId)
    {
        for (int i = 0; i < pointerCount; i++)
        {
            if(pointers[i].getPointerId() == pointerId)
                return i;
        }

        return -1;
    }

    private void clearPointers()
    {
        for(int i = 0; i < pointerCount; ++i)
        {
            pointers[i] = null;
        }

        pointerCount = 0;
    }

    /**
     * Shifts later entries down to keep order: removing a from [a,b,c] gives [b,c,null]. An
     * unknown id changes nothing.
     */
    private boolean removePointer(int pointerId)
    {
        int i = 0;
        boolean found = false;

        while(i < pointerCount)
        {
            if(found)
            {
                pointers[i-1] = pointers[i];
            }

            if(!found && (pointers[i].getPointerId() == pointerId))
                found = true;

            ++i;
        }

        // After the loop i equals the old pointerCount, so i-1 is the old last slot.
        if(found)
            pointers[i-1] = null;

        if(found)
            pointerCount = pointerCount - 1;

        return found;
    }

    private Point2<Float> getCurrentPoint(int index)
    {
        // Out-of-range indices give null. computeFocus reads only the first pointerCount
        // arguments, so those nulls are never used.
        if((index >= 0) && (index < pointerCount))
        {
            return pointers[index].getCurrentPoint();
        }
        else
        {
            return null;
        }
    }

    private Point2<Float> getPreviousPoint(int index)
    {
        if((index >= 0) && (index < pointerCount))
        {
            return pointers[index].getPreviousPoint();
        }
        else
        {
            return null;
        }
    }

    private Point2<Float> getStartPoint(int index)
    {
        if((index >= 0) && (index < pointerCount))
        {
            return pointers[index].getStartPoint();
        }
        else
        {
            return null;
        }
    }

    private Point2<Float> computeFocus(Point2<Float> p1, Point2<Float> p2, Point2<Float> p3)
    {
        // Switches on pointerCount, not on the arguments. Counts other than 1 to 3, including 0,
        // throw.
        switch(pointerCount)
        {
        case 1:
            return p1.copy();

        case 2:
            return p1.midpoint(p2);

        case 3:
            // Triangle copies the points, so the tracked pointers stay untouched.
            Triangle<Float> t = new Triangle<Float>(p1, p2, p3);
            return t.incenter();
        }

        throw new RuntimeException("MultiGestureDetector ERROR: Unsupported number of StatePointers in focus calculation!");
    }

    private Point2<Float> getCurrentFocus()
    {
        return computeFocus(getCurrentPoint(0), getCurrentPoint(1), getCurrentPoint(2));
    }

    private Point2<Float> getPreviousFocus()
    {
        return computeFocus(getPreviousPoint(0), getPreviousPoint(1), getPreviousPoint(2));
    }

    private Point2<Float> getStartFocus()
    {
        return computeFocus(getStartPoint(0), getStartPoint(1), getStartPoint(2));
    }
}
