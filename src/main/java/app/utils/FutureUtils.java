package app.utils;

import java.util.function.Consumer;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

/**
 * Callbacks on Guava futures as two lambdas.
 */
public final class FutureUtils {

    private FutureUtils() {
    }

    /**
     * Hands the future's result to onSuccess, or its failure to onFailure. Both run on the thread
     * that completes the future; callers move UI work to the UI thread themselves.
     */
    public static <T> void addCallbacks(ListenableFuture<T> future, Consumer<? super T> onSuccess,
            Consumer<Throwable> onFailure) {
        Futures.addCallback(future, new FutureCallback<T>() {
            @Override
            public void onSuccess(T result) {
                onSuccess.accept(result);
            }

            @Override
            public void onFailure(Throwable t) {
                onFailure.accept(t);
            }
        }, MoreExecutors.directExecutor());
    }
}
