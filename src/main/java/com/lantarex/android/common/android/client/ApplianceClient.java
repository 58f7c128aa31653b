/*
 * Base client that opens a TLS socket to an appliance through ApplianceConnector, builds a message
 * reader and writer on its streams, and leaves the authentication step to a subclass through
 * connectTo. The constructor runs initChannels and then connect, so subclass hooks run before the
 * subclass's own field initializers. A connection failure there is turned into an AuthResult
 * rather than thrown. Incoming messages flow from the MessageReaderThread through sendQueue into
 * engine.dispatchMessage, and outgoing data flows from engine.dataEvents into the MessageWriter. A
 * subclass reports the outcome through handleAuthResult, which starts reading on success and wakes
 * one thread waiting on the client's monitor.
 */
package com.lantarex.android.common.android.client;

import android.content.Context;

import com.lantarex.android.common.android.client.ClientErrors.WrappedException;
import com.lantarex.android.common.appliance.ApplianceConnector;
import com.lantarex.android.common.appliance.ApplianceConnector.ConnectionStreams;
import com.lantarex.android.common.appliance.ApplianceException;
import com.lantarex.android.common.appliance.AuthResult;
import com.lantarex.android.common.appliance.ServerAddress;
import com.lantarex.android.common.environment.EnvironmentObserver;
import com.lantarex.android.net.ClientEnvironmentSender;
import com.lantarex.android.net.EnvironmentStore;
import com.lantarex.android.net.MessageReaderThread;
import com.lantarex.android.net.MessageWriter;
import com.lantarex.android.net.MessageWriterSink;
import com.lantarex.android.net.ThinMessage;
import com.lantarex.android.util.BlogLogger;
import com.lantarex.android.util.ServiceFactory;
import com.lantarex.android.util.signal.AbstractSink;
import com.lantarex.android.util.signal.EventCallback;
import com.lantarex.android.util.signal.SignalExecutors;
import com.lantarex.android.util.signal.Signal;
import com.lantarex.android.util.signal.SignalQueue;
import com.lantarex.android.util.signal.ValueNotifier;

import java.io.IOException;
import java.net.Socket;

public abstract class ApplianceClient<AppEnvironment extends EnvironmentObserver>
{
	protected Context context;
	protected ServiceFactory connectionFactory;
	
	protected ServerAddress serverAddress;
	/**
	 * Null whenever no socket is open; cleanup clears it, and isConnected treats null as
	 * disconnected.
	 */
	protected ConnectionStreams socketStreams;

	protected MessageReaderThread protocolConnection;
	protected MessageWriter protocolSender;

	public final ValueNotifier<Boolean> connectionResult = new ValueNotifier<>();
	public final Signal endSignal = new Signal();

	/**
	 * Holds the subscriptions tied to the current connection; cleanup clears it, so they are
	 * dropped before a new connection subscribes again.
	 */
	protected final SignalQueue sendQueue = new SignalQueue();
	/**
	 * Cleared only when a connection ends deliberately in onConnectionClosed(false), so
	 * subscriptions placed here outlive a lost connection.
	 */
	protected final SignalQueue stopQueue = new SignalQueue();

	protected final ClientEnvironmentSender engine;
	protected final EnvironmentStore messageRouter;
	
	/**
	 * Null while authentication is pending; connect resets it, and onConnectionClosed uses null to
	 * tell a drop during authentication from one after it.
	 */
	protected AuthResult authResult;
	protected AppEnvironment environment;
	
	public boolean isConnected()
	{
		// Reads the field once, so a concurrent cleanup that nulls it cannot cause a null
		// dereference between the check and the use.
		ConnectionStreams streams = socketStreams;
		return streams != null && streams.socket.isConnected();
	}
	
	public ServerAddress getServerAddress()
	{
		return serverAddress;
	}
	
	public AuthResult getAuthResult()
	{
		return authResult;
	}
	
	public EnvironmentStore getMessageRouter() { return messageRouter; }
	
	public ApplianceClient(ServiceFactory factory, Context context, ServerAddress address)
	{
		this.context = context;
		this.connectionFactory = factory;
		
		// The router wraps the engine, and both exist before initChannels, so subclasses can
		// attach channels to the engine there.
		engine = new ClientEnvironmentSender();
		messageRouter = new EnvironmentStore(engine);
		
		initChannels();
		
		try
		{
			connect(address);
		} catch (WrappedException e)
		{
			BlogLogger.errorStackTrace(this, e);
			cleanup();
			authResult = createAuthResult(e.getMessage());
		}
	}
	
	/** Subclasses must create their channels here. **/
	protected abstract void initChannels();
	
	/** Subclasses provide the protocol name sent in the connection upgrade. **/
	protected abstract String getCompanyName();
	
	/** Subclasses must bind to the signal that indicates closure of socket (if any). **/
	protected abstract void bindReconnect(SignalQueue stopQueue);
	
	protected abstract void connectTo(ServerAddress address) throws WrappedException;
	
	/** Subclasses are notified when authentication succeeds. **/
	protected abstract void onAuthenticated();
	
	/**
	 * Replaces any live connection, opens the socket, wires the reader and writer, then lets the
	 * subclass authenticate; the reader thread is created here but only started by
	 * handleAuthResult on success.
	 */
	protected void connect(ServerAddress address) throws WrappedException
	{
		// This goes through onConnectionClosed(false), so if the old connection had authenticated,
		// its ending signals fire before the new socket opens.
		if (isConnected())
			onConnectionClosed(false);

		BlogLogger.debug(this, "Connecting to " + address.host + ":"
			+ address.port + " with company " + address.company);

		openSocket(address.host, address.port, address.company, getCompanyName());

		// Stored only after openSocket succeeds, so a failed attempt keeps the previous address.
		serverAddress = address;

		protocolConnection = new MessageReaderThread(socketStreams.input);
		protocolConnection.messageQueue.subscribe(sendQueue, new AbstractSink<ThinMessage>()
		{
			@Override
			public void receive(ThinMessage msg)
			{
				// Messages whose type is null are logged and dropped instead of reaching
				// dispatchMessage.
				if (msg.getType() == null)
				{
					BlogLogger.warn(this, "Dropping message due to unrecognized type.");
				}
				else
					engine.dispatchMessage(msg);
			}
		}, SignalExecutors.defaultExecutor());

		protocolConnection.disconnectHandler.subscribe(sendQueue, new EventCallback()
		{
			@Override
			public void onEvent()
			{
				String logTag = "eventLostConnection";
				BlogLogger.error(logTag, "Lost connection to appliance, cleaning up.");
				// True marks the close as lost, which a reconnecting subclass can react to through
				// connectionResult.
				onConnectionClosed(true);
			}
		}, SignalExecutors.defaultExecutor());

		protocolSender = new MessageWriter(socketStreams.output);

		// Cleared before connectTo, so handleAuthResult and onConnectionClosed see only this
		// attempt's result.
		authResult = null;

		connectTo(address);
	}
	
	/**
	 * Passes true, so certificates are validated, and converts ApplianceException into the
	 * WrappedException the constructor catches.
	 */
	protected void openSocket(String addr, int port, String company, String extra) throws WrappedException
	{
		try
		{
			socketStreams = ApplianceConnector.connectSocket(context, true, addr, port, company, extra);
		}
		catch (ApplianceException e)
		{
			throw new WrappedException(e);
		}
	}
	
	/** Notify the client of a result received while processing authentication. **/
	protected final void handleAuthResult(AuthResult result)
	{
		authResult = result;

		// A failure tears the connection down before the subclass hook runs; on success the
		// reconnect binding is added before reading starts.
		if (!authResult.success)
		{
			BlogLogger.debug(this, "Authentication failed: " + authResult.message);
			cleanup();
			onAuthenticationFailed();
		}
		else
		{
			onAuthenticated();
			bindReconnect(sendQueue);
			// Reading starts once every listener is bound, so no early message is lost.
			protocolConnection.start();
		}
		
		// Runs on both branches, so a thread waiting on this client wakes once a result is set.
		wakeWaiters();
	}
	
	public void disconnect()
	{
		onConnectionClosed(false);
	}
	
	/** Subclasses are notified when authentication fails. **/
	protected abstract void onAuthenticationFailed();
	
	/**
	 * Tears down, then reports by phase: during authentication it only records a failure and wakes
	 * a waiter; after authentication it also calls onAuthenticationFailed and fires
	 * connectionResult with lost. Only a deliberate close, with lost false, clears stopQueue and
	 * fires endSignal.
	 */
	public void onConnectionClosed(boolean lost)
	{
		BlogLogger.debug(this, "Connection " + (lost ? "lost." : "ended."));
		cleanup();
		
		if (authResult == null)
		{
			authResult = new AuthResult(false, "Connection ended while authenticating.");
			wakeWaiters();
		}
		else
		{
			authResult = new AuthResult(false, "Connection ended after authenticating.");
			onAuthenticationFailed();
			connectionResult.fire(lost);
			if (!lost)
			{
				BlogLogger.debug(ApplianceClient.this, "Ending server.");
				stopQueue.clear();
				endSignal.fire();
			}
		}
	}
	
	/**
	 * Each resource is null-checked, so repeated calls only clear the queue and reset the router
	 * again.
	 */
	protected final void cleanup()
	{
		BlogLogger.debug(this, "Cleaning up.");

		sendQueue.clear();

		if (protocolConnection != null)
			protocolConnection.setStopped(true);
		if (protocolSender != null)
			protocolSender.setStopped(true);
		if (socketStreams != null)
		{
			final Socket socket = socketStreams.socket;
			// The close runs on a separate thread, so cleanup returns without waiting for it;
			// failures there are only logged.
			Thread disconnectThread = new Thread()
			{
				public void run()
				{
					try
					{
						socket.close();
					}
					catch (IOException e)
					{
						BlogLogger.errorStackTrace(this, e);
					}
				};
			};
			disconnectThread.start();
			// Nulled right away, so isConnected reports false before the close thread has run.
			socketStreams = null;
		}
		
		messageRouter.resetMaps();

		protocolConnection = null;
		protocolSender = null;
	}
	
	/**
	 * Takes the client's monitor because notify requires it; notify wakes at most one thread
	 * waiting on this client.
	 */
	protected final void wakeWaiters()
	{
		synchronized (ApplianceClient.this)
		{
			ApplianceClient.this.notify();
		}
	}
	
	protected abstract AuthResult createAuthResult(String errorMessage);
	
	protected void startProtocol()
	{
		BlogLogger.debug(ApplianceClient.this, "Starting protocol.");

		// The writer sink is subscribed before the writer starts, and the client environment is
		// sent last. An IOException from that send is logged and ignored. The reader starts in
		// handleAuthResult.
		engine.dataEvents.subscribe(sendQueue,
			new MessageWriterSink(protocolSender), SignalExecutors.defaultExecutor());

		protocolSender.start();

		environment = createEnvironment(messageRouter, sendQueue);
		try
		{
			engine.sendClientEnvironment(messageRouter);
		} catch (IOException e)
		{
			BlogLogger.error(this, "Ignoring exception thrown during start protocol: " + e.getMessage());
		}
	}
	
	protected abstract AppEnvironment createEnvironment(EnvironmentStore messageRouter, SignalQueue sendQueue);
}
