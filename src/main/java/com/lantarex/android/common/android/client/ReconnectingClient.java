/*
 * Adds automatic reconnection to the base client. Once authenticated, bindReconnect listens on
 * connectionResult, and a lost connection starts a background thread that calls the subclass's
 * reconnect every three seconds while canReconnect holds and thirty seconds have not passed.
 * Progress is published through reconnectSignal, connectedSignal, failedSignal and endSignal. Two
 * channels are built on the shared engine in initChannels.
 */
package com.lantarex.android.common.android.client;

import android.content.Context;
import android.os.SystemClock;

import com.lantarex.android.common.appliance.ServerAddress;
import com.lantarex.android.common.environment.EnvironmentObserver;
import com.lantarex.android.net.thinfile.ThinClientRouter;
import com.lantarex.android.net.thinfile.ThinFileCommandHandler;
import com.lantarex.android.util.BlogLogger;
import com.lantarex.android.util.ServiceFactory;
import com.lantarex.android.util.signal.AbstractSink;
import com.lantarex.android.util.signal.Signal;
import com.lantarex.android.util.signal.SignalQueue;

public abstract class ReconnectingClient<AppEnvironment extends EnvironmentObserver> extends ApplianceClient<AppEnvironment>
{
	protected ThinClientRouter primaryChannel;
	protected ThinFileCommandHandler secondaryChannel;
	
	// Made in initChannels: the base constructor already connects, and a subclass may subscribe
	// to them from there.
	public Signal reconnectSignal;
	public Signal connectedSignal;
	public Signal failedSignal;
	
	public ThinClientRouter getPrimaryChannel() { return primaryChannel; }
	
	@Override
	protected void initChannels()
	{
		this.reconnectSignal = new Signal();
		this.connectedSignal = new Signal();
		this.failedSignal = new Signal();
		this.primaryChannel = new ThinClientRouter(engine);
		this.secondaryChannel = new ThinFileCommandHandler(engine);
	}
	
	// Subclasses must provide a method for reconnecting.
	protected abstract void reconnect() throws Exception;
	protected abstract boolean canReconnect();
	
	public ReconnectingClient(ServiceFactory factory, Context context, ServerAddress serverAddress)
	{
		super(factory, context, serverAddress);
	}
	
	/**
	 * Non-null while a reconnect loop runs; the thread clears it when it finishes.
	 */
	private Thread reconnectThread;
	
	@Override
	protected void bindReconnect(SignalQueue stopQueue)
	{
		// Subscribes to this.stopQueue rather than the passed queue, so the listener survives the
		// cleanup of sendQueue after a loss and is dropped only by a deliberate close.
		connectionResult.subscribe(this.stopQueue, new AbstractSink<Boolean>()
		{
			@Override
			public void receive(Boolean value)
			{
				// False means the close was deliberate, so nothing is retried.
				if (value == false)
					return;
				
				if (!canReconnect())
				{
					BlogLogger.debug("ReconnectThread", "Unable to reconnect.");
					failedSignal.fire();
					endSignal.fire();
					return;
				}
				
				// A loss while a loop is already running starts no second thread.
				if (reconnectThread != null && reconnectThread.isAlive())
					return;
			
				reconnectSignal.fire();
				
				reconnectThread = new Thread("ReconnectThread")
				{
					@Override
					public void run()
					{
						// The window runs from thread start and is checked before each sleep; if
						// attempts fail instantly they start near 3, 6, ..., 30 seconds, about ten
						// in all.
						long timeoutGoal = 1000 * 30;

						long lastTime = System.currentTimeMillis();

						while (canReconnect()
							&& System.currentTimeMillis() - lastTime < timeoutGoal)
						{
							SystemClock.sleep(3 * 1000);

							try
							{
								BlogLogger.info("ReconnectThread", "Attempting to reconnect.");
								reconnect();
								// A reconnect that returns ends the loop whether or not
								// authentication succeeded; only an exception leads to another
								// try.
								if (!authResult.success)
								{
									failedSignal.fire();
								}
								else
								{
									connectedSignal.fire();
								}
							}
							catch (Exception e)
							{
								BlogLogger.infoStackTrace(getName(), e);
								// Records the error as the auth result before the next try.
								authResult = createAuthResult(e.getMessage());
								continue;
							}
							break;
						}
						
						// Reached after success, failure or timeout; not being connected at this
						// point ends the client.
						if (!isConnected())
						{
							failedSignal.fire();
							endSignal.fire();
						}
						
						reconnectThread = null;
					}
				};
				
				reconnectThread.start();
			}
		});
	}
}
