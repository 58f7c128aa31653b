package com.lantarex.android.common.android.screensharing.injectors;

import com.lantarex.android.net.ThinProtocol.PointerButtonState;
import com.lantarex.android.net.thinfile.ThinChannelRegistry;
import com.lantarex.android.util.ByteArray;
import com.lantarex.android.util.signal.QuadSink;
import com.lantarex.android.util.signal.SignalQueue;
import com.lantarex.android.util.signal.TriSink;

import java.util.EnumSet;

/**
 * Passes the rep's pointer and keyboard events to the current injector; without one they are
 * dropped.
 */
public class InputController
{
	private volatile InputInjector injector;

	public InputInjector getInjector()
	{
		return injector;
	}

	public void setInjector(InputInjector injector)
	{
		this.injector = injector;
	}

	public void bindInputEvents(ThinChannelRegistry registry, SignalQueue queue)
	{
		registry.pointerEvents.subscribe(queue, new QuadSink<Integer, Integer, EnumSet<PointerButtonState>, ByteArray>()
		{
			@Override
			public void receive(Integer x, Integer y, EnumSet<PointerButtonState> buttons, ByteArray device)
			{
				InputInjector target = injector;
				if (target != null && buttons != null)
					target.injectPointer(x, y, buttons);
			}
		});
		registry.keyboardEvents.subscribe(queue, new TriSink<Integer, Boolean, ByteArray>()
		{
			@Override
			public void receive(Integer keyCode, Boolean down, ByteArray device)
			{
				InputInjector target = injector;
				if (target != null)
					target.injectKey(keyCode, down);
			}
		});
	}
}
