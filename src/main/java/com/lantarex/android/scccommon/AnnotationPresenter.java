/*
 * Routes incoming control events into an AnnotationProvider and two notifiers, drawingActive and
 * history. bind subscribes one callback per event on the given signal queue. Begin, undo and
 * release events switch drawingActive on or off and keep the provider's session state in step.
 * Each shape event packs its integer arguments into a Bundle under fixed keys and records it with
 * its ShapeType.
 */
package com.lantarex.android.scccommon;

import android.os.Bundle;

import com.lantarex.android.net.thinfile.ControlEventHandlers;
import com.lantarex.android.util.ByteArray;
import com.lantarex.android.util.signal.AbstractSink;
import com.lantarex.android.util.signal.EventCallback;
import com.lantarex.android.util.signal.QuadSink;
import com.lantarex.android.util.signal.Signal;
import com.lantarex.android.util.signal.SignalQueue;
import com.lantarex.android.util.signal.SixArgSink;
import com.lantarex.android.util.signal.ValueNotifier;

public class AnnotationPresenter
{
	/**
	 * Fires after an action ends, or after an undo that leaves the provider initialized.
	 */
	public Signal history = new Signal();
	/**
	 * Set true when drawing begins and false whenever the provider is released.
	 */
	public ValueNotifier<Boolean> drawingActive = new ValueNotifier<Boolean>();

	private AnnotationProvider annotations = new AnnotationProvider();

	/**
	 * Depends only on the provider being initialized, not on the last value fired by
	 * drawingActive.
	 */
	public boolean isAnnotating()
	{
		return annotations.isInitialized();
	}

	public AnnotationProvider getAnnotations()
	{
		return annotations;
	}

	// Forwards the incoming annotation events to the provider and the notifiers.
	public final void bind(ControlEventHandlers handlers, SignalQueue signalQueue)
	{
		// Turns drawing on without touching the provider, unlike the beginAction path below.
		handlers.chatDisableLink.subscribe(signalQueue, new AbstractSink<ByteArray>()
		{
			@Override
			public void receive(ByteArray arg)
			{
				drawingActive.fire(true);
			}
		});
		handlers.chatSimple.subscribe(signalQueue, new AbstractSink<ByteArray>()
		{
			@Override
			public void receive(ByteArray message)
			{
				// If undo returns true, the provider is released and drawing is reported off.
				// Otherwise history fires so listeners see the shortened record.
				if (annotations.undo(message))
				{
					annotations.release();
					drawingActive.fire(false);
				}
				else history.fire();
			}
		});
		handlers.chatLink.subscribe(signalQueue, new EventCallback()
		{
			@Override
			public void onEvent()
			{
				annotations.release();
				drawingActive.fire(false);
			}
		});
		handlers.chatIsTypingToMembers.subscribe(signalQueue, new AbstractSink<ByteArray>()
		{
			@Override
			public void receive(ByteArray arg)
			{
				// The action is begun before listeners hear about it, so they see the provider
				// already in its new state.
				annotations.beginAction(arg);
				drawingActive.fire(true);
			}
		});
		handlers.chatActivateLink.subscribe(signalQueue, new EventCallback()
		{
			@Override
			public void onEvent()
			{
				// The action is closed before history fires, so history listeners see the
				// completed action.
				annotations.endAction();
				history.fire();
			}
		});
		handlers.chatFormatted.subscribe(signalQueue, new QuadSink<Integer, Integer, Integer, Integer>()
		{
			@Override
			public void receive(Integer color, Integer weight, Integer x, Integer y)
			{
				// Only POINT uses single x and y keys; the other shapes use x1, y1, x2 and y2.
				// putInt unboxes each Integer, so a null argument would throw a
				// NullPointerException.
				Bundle args = new Bundle();
				args.putInt("color", color);
				args.putInt("weight", weight);
				args.putInt("x", x);
				args.putInt("y", y);
				annotations.recordAction(AnnotationProvider.ShapeType.POINT, args);
			}
		});
		handlers.chatMemberTyping.subscribe(signalQueue, new SixArgSink<Integer, Integer, Integer, Integer, Integer, Integer>()
		{
			@Override
			public void receive(Integer color, Integer weight, Integer x1, Integer y1, Integer x2, Integer y2)
			{
				// LINE, ELLIPSE and RECTANGLE share this six-key layout and differ only in the
				// ShapeType passed.
				Bundle args = new Bundle();
				args.putInt("color", color);
				args.putInt("weight", weight);
				args.putInt("x1", x1);
				args.putInt("y1", y1);
				args.putInt("x2", x2);
				args.putInt("y2", y2);
				annotations.recordAction(AnnotationProvider.ShapeType.LINE, args);
			}
		});
		handlers.chatFormattedEvents.subscribe(signalQueue, new SixArgSink<Integer, Integer, Integer, Integer, Integer, Integer>()
		{
			@Override
			public void receive(Integer color, Integer weight, Integer x1, Integer y1, Integer x2, Integer y2)
			{
				Bundle args = new Bundle();
				args.putInt("color", color);
				args.putInt("weight", weight);
				args.putInt("x1", x1);
				args.putInt("y1", y1);
				args.putInt("x2", x2);
				args.putInt("y2", y2);
				annotations.recordAction(AnnotationProvider.ShapeType.ELLIPSE, args);
			}
		});
		handlers.chatStatus.subscribe(signalQueue, new SixArgSink<Integer, Integer, Integer, Integer, Integer, Integer>()
		{
			@Override
			public void receive(Integer color, Integer weight, Integer x1, Integer y1, Integer x2, Integer y2)
			{
				Bundle args = new Bundle();
				args.putInt("color", color);
				args.putInt("weight", weight);
				args.putInt("x1", x1);
				args.putInt("y1", y1);
				args.putInt("x2", x2);
				args.putInt("y2", y2);
				annotations.recordAction(AnnotationProvider.ShapeType.RECTANGLE, args);
			}
		});
		handlers.chatEvents.subscribe(signalQueue, new QuadSink<Integer, Integer, Integer, Integer>()
		{
			@Override
			public void receive(Integer x1, Integer y1, Integer x2, Integer y2)
			{
				// ERASE carries only the two corner points, with no color or weight.
				Bundle args = new Bundle();
				args.putInt("x1", x1);
				args.putInt("y1", y1);
				args.putInt("x2", x2);
				args.putInt("y2", y2);
				annotations.recordAction(AnnotationProvider.ShapeType.ERASE, args);
			}
		});
	}
}
