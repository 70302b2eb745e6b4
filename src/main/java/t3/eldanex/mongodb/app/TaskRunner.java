package t3.eldanex.mongodb.app;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

/**
 * Runs a service call off the calling (UI) thread and waits for it, for actions that must not
 * go on before the call is done; callers show a busy cursor meanwhile.
 */
public final class TaskRunner {

	private TaskRunner() {
	}

	/**
	 * @throws RuntimeException what the work threw
	 */
	public static void runAndWait(Runnable work) {
		try {
			CompletableFuture.runAsync(work).join();
		} catch (CompletionException e) {
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : e;
		}
	}
}
