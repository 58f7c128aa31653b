/*
 * Mirrors two environment entries into typed holders: the exit URL into a StringEnvironment and
 * the VP9 capability into a BooleanEnvironment. Change callbacks arrive through the
 * EnvironmentObserver base, which is built from the store and queue.
 */
package com.lantarex.android.scccommon.settings;

import com.lantarex.android.common.environment.BooleanEnvironment;
import com.lantarex.android.common.environment.EnvironmentObserver;
import com.lantarex.android.common.environment.StringEnvironment;
import com.lantarex.android.net.EnvironmentStore;
import com.lantarex.android.net.ThinProtocol;
import com.lantarex.android.util.ByteArray;
import com.lantarex.android.util.signal.SignalQueue;

public class EnvironmentSettings extends EnvironmentObserver
{
	public StringEnvironment exitUrl = new StringEnvironment();
	public BooleanEnvironment vp9Setting = new BooleanEnvironment();

	public EnvironmentSettings(EnvironmentStore environmentStore, SignalQueue signalQueue)
	{
		super(environmentStore, signalQueue);
	}

	@Override
	protected void onValueChanged(ThinProtocol.ThinEnvironment key, String value)
	{
		// Any key other than these two is dropped without effect.
		if (key == ThinProtocol.ThinEnvironment.ENV_EXIT_URL) exitUrl.setEnvironmentValue(value);
		else if (key == ThinProtocol.ThinEnvironment.ENV_CAP_NSTV_VP9) vp9Setting.setEnvironmentValue(value);
	}

	/**
	 * The empty body means changes reported with an origin update neither holder.
	 */
	@Override
	protected void onValueChangedWithOrigin(ThinProtocol.ThinEnvironment key, String value, ByteArray origin)
	{

	}
}
