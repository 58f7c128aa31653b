package com.lantarex.android.common.android.screensharing.injectors;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.lantarex.android.net.ThinProtocol.PointerButtonState;

import java.util.EnumSet;

/**
 * Turns remote input into touches and key presses on the running activity: the left button held
 * down is a finger on the screen.
 */
public class ActivityInjector implements InputInjector
{
	private volatile Activity activity;
	private boolean pressed;
	private long downTime;

	public void setActivity(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public void injectPointer(int x, int y, EnumSet<PointerButtonState> buttons)
	{
		boolean down = buttons.contains(PointerButtonState.thinPointerButtonLeft);
		if (!down && !pressed)
			return;
		long now = SystemClock.uptimeMillis();
		if (down && !pressed)
			downTime = now;
		int action = down ? (pressed ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_DOWN) : MotionEvent.ACTION_UP;
		pressed = down;
		final MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
		dispatch(new Runnable()
		{
			@Override
			public void run()
			{
				Activity target = activity;
				if (target != null)
					target.dispatchTouchEvent(event);
				event.recycle();
			}
		});
	}

	@Override
	public void injectKey(int keyCode, boolean down)
	{
		final KeyEvent event = new KeyEvent(down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, keyCode);
		dispatch(new Runnable()
		{
			@Override
			public void run()
			{
				Activity target = activity;
				if (target != null)
					target.dispatchKeyEvent(event);
			}
		});
	}

	private void dispatch(Runnable input)
	{
		Activity target = activity;
		if (target != null)
			target.runOnUiThread(input);
	}
}
