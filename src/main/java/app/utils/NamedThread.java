package app.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.pmw.tinylog.Logger;

/**
 * A daemon thread with a name, so that it shows up recognisably in thread dumps and logs, and
 * that logs what it throws. The factories number the threads they make: "name-1", "name-2"...
 */
public class NamedThread extends Thread {

	public NamedThread(Runnable target, String name) {
		super(target, name);
		setDaemon(true);
		setUncaughtExceptionHandler((thread, e) -> Logger.error(e, "Uncaught exception in thread {}", thread.getName()));
	}

	/**
	 * A factory of named threads for executors.
	 */
	public static ThreadFactory threadFactory(String name) {
		AtomicInteger count = new AtomicInteger();
		return runnable -> new NamedThread(runnable, name + "-" + count.incrementAndGet());
	}

	public static ThreadFactory factory(String name) {
		return threadFactory(name);
	}

	public static ThreadFactory create(String name) {
		return threadFactory(name);
	}
}
