/*
 * Creates each shared executor lazily under the class lock and keeps it from then on; the worker
 * and background threads are daemons, so they do not keep the JVM alive. runsInline compares an
 * executor against these same instances to tell Channel when to run a delivery directly.
 */
package com.lantarex.android.util.signal;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Executors for subscriptions: the firing thread, a pool for blocking work, the main thread and
 * one worker thread.
 */
public class SignalExecutors
{
	private static final Executor INLINE = new Executor()
	{
		@Override
		public void execute(Runnable command)
		{
			command.run();
		}
	};
	private static ExecutorService background;
	private static ExecutorService worker;
	/**
	 * Set by the worker's ThreadFactory, so runsInline can recognise the one thread of the
	 * single-thread executor.
	 */
	private static Thread workerThread;
	private static Executor ui;

	public static Executor defaultExecutor()
	{
		return INLINE;
	}

	public static synchronized Executor background()
	{
		// A cached pool starts a new thread when none is idle, so a blocking listener does not
		// hold up other tasks sent to it.
		if (background == null)
			background = Executors.newCachedThreadPool(daemon("Background"));
		return background;
	}

	public static synchronized Executor workerExecutor()
	{
		if (worker == null)
			worker = Executors.newSingleThreadExecutor(new ThreadFactory()
			{
				@Override
				public Thread newThread(Runnable r)
				{
					workerThread = daemon("Worker").newThread(r);
					return workerThread;
				}
			});
		return worker;
	}

	public static synchronized Executor uiExecutor()
	{
		if (ui == null)
		{
			// Posts to the main looper; the Handler is made once and shared by every later
			// uiExecutor call.
			final Handler handler = new Handler(Looper.getMainLooper());
			ui = new Executor()
			{
				@Override
				public void execute(Runnable command)
				{
					handler.post(command);
				}
			};
		}
		return ui;
	}

	/** True when the executor would run on the current thread, where waiting for it would hang. */
	static boolean runsInline(Executor executor)
	{
		return executor == INLINE
			|| (executor == ui && Looper.myLooper() == Looper.getMainLooper())
			|| (executor == worker && Thread.currentThread() == workerThread);
	}

	private static ThreadFactory daemon(final String name)
	{
		return new ThreadFactory()
		{
			@Override
			public Thread newThread(Runnable r)
			{
				Thread thread = new Thread(r, name);
				thread.setDaemon(true);
				return thread;
			}
		};
	}
}
