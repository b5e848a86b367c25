/*
 * Stand-in for TiVo's HME SDK, which no registry serves: timed calls. Its thread is the host's one
 * event thread: keys, ticks and delayed events all run on it, one at a time.
 */
package com.tivo.hme.sdk.util;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class Ticker {

	public static final Ticker master = new Ticker();

	/** Called at the time asked for; returns the time of its next call, or -1 to stop. */
	public interface Client {
		long tick(long tm, Object arg);
	}

	private final ScheduledExecutorService events = Executors.newSingleThreadScheduledExecutor(work -> {
		Thread thread = new Thread(work, "hme-events");
		thread.setDaemon(true);
		return thread;
	});

	private Ticker() {}

	public void add(Client client, long when, Object arg) {
		later(when - System.currentTimeMillis(), () -> {
			long next = client.tick(System.currentTimeMillis(), arg);
			if (next >= 0) {
				add(client, next, arg);
			}
			return null;
		});
	}

	/** Runs work on the event thread after delay ms; like the host, it logs what the work throws. */
	public <T> Future<T> later(long delay, Callable<T> work) {
		return events.schedule(() -> {
			try {
				return work.call();
			} catch (Throwable e) {
				e.printStackTrace();
				return null;
			}
		}, Math.max(0, delay), TimeUnit.MILLISECONDS);
	}
}
