/*
 * Queues the client version, the time-zone offset in seconds, the start time in epoch seconds and
 * the short time-zone name under the ArrayUtils.EMPTY device key. Only the last call flushes, so
 * all queued values go out together in one set-environment message.
 */
package com.lantarex.android.net;

import java.io.IOException;
import java.util.Date;
import java.util.TimeZone;

import com.lantarex.android.util.ArrayUtils;
import com.lantarex.android.net.ThinProtocol.ThinEnvironment;

public class ClientEnvironmentSender extends AbstractThinClient
{
	public void sendClientEnvironment(EnvironmentStore environmentStore) throws IOException
	{
		environmentStore.setEnvironmentForDevice(ThinEnvironment.ENV_CLIENT_VERSION, "2.2", ArrayUtils.EMPTY, false);
		
		// getOffset is in milliseconds and includes daylight saving. For UTC+2, 7200000 / 1000
		// gives 7200.
		int timeOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
		environmentStore.setEnvironmentForDevice(ThinEnvironment.ENV_TIME_OFFSET, Integer.toString(timeOffset), ArrayUtils.EMPTY, false);
		
		environmentStore.setEnvironmentForDevice(ThinEnvironment.ENV_CLIENT_TIMESTART, String.valueOf(System.currentTimeMillis() / 1000), ArrayUtils.EMPTY, false);
		// The short name follows whether daylight saving is in effect at this moment.
		environmentStore.setEnvironmentForDevice(ThinEnvironment.ENV_TIME_TZNAME, TimeZone.getDefault().getDisplayName(TimeZone.getDefault().inDaylightTime(new Date()), TimeZone.SHORT), ArrayUtils.EMPTY, true);
	}
	
}
