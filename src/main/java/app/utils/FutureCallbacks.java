package app.utils;

import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

/**
 * Callbacks on the outcome of a future, run on the thread that completes it.
 */
public final class FutureCallbacks {

	private FutureCallbacks() {
	}

	/**
	 * Passes the result on when the future succeeds; a failure is only logged.
	 */
	public static <T> void onSuccess(ListenableFuture<T> future, Consumer<T> onSuccess) {
		onCompletion(future, onSuccess, error -> Logger.warn(error, "Background step failed"));
	}

	public static <T> void onCompletion(ListenableFuture<T> future, Consumer<T> onSuccess, Consumer<Throwable> onFailure) {
		Futures.addCallback(future, new FutureCallback<T>() {
			@Override
			public void onSuccess(T result) {
				onSuccess.accept(result);
			}

			@Override
			public void onFailure(Throwable error) {
				onFailure.accept(error);
			}
		}, MoreExecutors.directExecutor());
	}
}
