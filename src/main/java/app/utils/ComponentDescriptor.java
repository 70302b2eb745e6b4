package app.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;

/**
 * Runs work in the background and hands its outcome to callbacks. Callbacks run on a background
 * thread, never inside the caller (not even when the work is already done), so UI work in them
 * must go through the display.
 */
public final class ComponentDescriptor
{
	/** Starts each callback on a daemon thread of its own. */
	private static final Executor CALLBACKS = callback -> {
		Thread thread = new Thread(callback, "Future callback");
		thread.setDaemon(true);
		thread.start();
	};

	private ComponentDescriptor()
	{
	}

	/**
	 * Runs the task on a new daemon thread with the given name.
	 */
	public static <T> ListenableFuture<T> submit(Callable<T> task, String threadName)
	{
		ListenableFutureTask<T> future = ListenableFutureTask.create(task);
		Thread thread = new Thread(future, threadName);
		thread.setDaemon(true);
		thread.start();
		return future;
	}

	/**
	 * Calls onSuccess with the result; a failure is logged.
	 */
	public static <T> void whenDone(ListenableFuture<T> future, Consumer<T> onSuccess)
	{
		whenDone(future, onSuccess, Logger::error);
	}

	/**
	 * The same for a CompletableFuture; a failure reaches onFailure without its CompletionException wrapper.
	 */
	public static <T> void whenDone(CompletableFuture<T> future, Consumer<T> onSuccess, Consumer<Throwable> onFailure)
	{
		future.whenCompleteAsync((result, error) -> {
			if (error == null)
				onSuccess.accept(result);
			else
				onFailure.accept(error instanceof CompletionException && error.getCause() != null ? error.getCause() : error);
		}, CALLBACKS);
	}

	public static <T> void whenDone(ListenableFuture<T> future, Consumer<T> onSuccess, Consumer<Throwable> onFailure)
	{
		Futures.addCallback(future, new FutureCallback<T>()
		{
			@Override
			public void onSuccess(T result)
			{
				onSuccess.accept(result);
			}

			@Override
			public void onFailure(Throwable t)
			{
				onFailure.accept(t);
			}
		}, CALLBACKS);
	}
}
