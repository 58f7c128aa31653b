package com.lantarex.android.common.android.screensharing.injectors;

import com.lantarex.android.net.ThinProtocol.PointerButtonState;

import java.util.EnumSet;

/**
 * Applies the rep's pointer and keyboard input on this device. Coordinates are in pixels of the
 * shared picture.
 */
public interface InputInjector
{
	void injectPointer(int x, int y, EnumSet<PointerButtonState> buttons);

	void injectKey(int keyCode, boolean down);
}
