/*
 * Holds one eagerly created, process-wide pool of three threads. execute runs a task once a thread
 * is free, and schedule runs it once after a delay.
 */
package app.io;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TaskScheduler {

	private static TaskScheduler instance = new TaskScheduler();
	private TimeUnit unit = TimeUnit.MILLISECONDS;
	private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(3);

	private TaskScheduler() {
	}

	public static TaskScheduler getInstance() {
		return instance;
	}

	public void execute(Runnable runnable) {
		Executor executor = scheduler;
		if (executor == null)
			return;
		executor.execute(runnable);
	}

	/**
	 * The delay is always in milliseconds, so 500 means half a second.
	 */
	public void schedule(Runnable runnable, long delay) {
		if (scheduler == null)
			return;
		scheduler.schedule(runnable, delay, unit);
	}
}
