package app.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;

/**
 * Runs work in the background and hands its outcome to callbacks. Callbacks run on the thread
 * that completes the work, so UI work in them must go through the display.
 */
public final class ComponentDescriptor
{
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
	 * The same for a CompletableFuture; the callbacks run on the thread that completes it, and a
	 * failure reaches onFailure without its CompletionException wrapper.
	 */
	public static <T> void whenDone(CompletableFuture<T> future, Consumer<T> onSuccess, Consumer<Throwable> onFailure)
	{
		future.whenComplete((result, error) -> {
			if (error == null)
				onSuccess.accept(result);
			else
				onFailure.accept(error instanceof CompletionException && error.getCause() != null ? error.getCause() : error);
		});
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
		}, MoreExecutors.directExecutor());
	}
}
