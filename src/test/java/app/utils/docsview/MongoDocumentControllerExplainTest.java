/*
 * Checks that MongoDocumentController.explain runs a query's explain away from the calling thread
 * and that cancel stops it. A stub query blocks inside explain on a latch and records the options
 * it was given. One test releases the latch and checks that the null result arrives with no error
 * through the supplied executor on another thread. The other cancels through the returned handle
 * while the explain is blocked and expects an error caused by InterruptedException. Every wait is
 * capped at 60 seconds.
 */
package app.utils.docsview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import t3.utils.plan.ExplainOptions;
import t3.utils.plan.ExplainResult;
import t3.utils.query.CursorQuery;

class MongoDocumentControllerExplainTest {

	/** A query whose explain waits until released, or fails when interrupted. */
	static final class WaitingQuery extends CursorQuery {
		/**
		 * Counted down once by the test to let the blocked explain return.
		 */
		final CountDownLatch release = new CountDownLatch(1);
		/**
		 * Counted down as explain is entered, so the test releases or cancels only after the run
		 * has begun.
		 */
		final CountDownLatch started = new CountDownLatch(1);
		/**
		 * volatile because it is written on the background thread and read on the test thread.
		 */
		volatile ExplainOptions asked;

		WaitingQuery() {
			super(null, "db", "coll", null);
		}

		@Override
		public ExplainResult explain(ExplainOptions explainOptions) {
			asked = explainOptions;
			started.countDown();
			try {
				release.await();
			} catch (InterruptedException e) {
				// Sets the interrupt flag again and wraps the exception, so the error passed to
				// the callback has InterruptedException as its cause.
				Thread.currentThread().interrupt();
				throw new IllegalStateException(e);
			}
			// A null result with no error is what the first test expects to reach the callback.
			return null;
		}

		@Override
		public void applyNoCursorTimeout() {
		}

		@Override
		public long countWithTimeout(long timeoutMs) {
			return 0;
		}

		@Override
		protected void buildIterable() {
		}

		@Override
		public String toJson() {
			return "";
		}
	}

	@Test
	void explainRunsInTheBackgroundAndDeliversThroughTheExecutor() throws Exception {
		WaitingQuery query = new WaitingQuery();
		CompletableFuture<Throwable> outcome = new CompletableFuture<>();
		CompletableFuture<Thread> deliveredOn = new CompletableFuture<>();
		// The executor records the thread it was called on, then runs the delivery right there.
		new MongoDocumentController().explain(query, ExplainOptions.QUERY_PLANNER, runnable -> {
			deliveredOn.complete(Thread.currentThread());
			runnable.run();
		}, (result, error) -> outcome.complete(error));

		assertTrue(query.started.await(60, TimeUnit.SECONDS));
		assertEquals(ExplainOptions.QUERY_PLANNER, query.asked);
		query.release.countDown();
		assertNull(outcome.get(60, TimeUnit.SECONDS));
		// The delivery happened on a thread other than the test's, so the explain ran in the
		// background.
		assertTrue(deliveredOn.get() != Thread.currentThread());
	}

	@Test
	void cancelInterruptsTheRunAndReportsAnInterruptedCause() throws Exception {
		WaitingQuery query = new WaitingQuery();
		CompletableFuture<Throwable> outcome = new CompletableFuture<>();
		MongoDocumentController controller = new MongoDocumentController();
		// Runnable::run delivers on whatever thread finishes the run.
		DocumentHandle handle = controller.explain(query, ExplainOptions.QUERY_PLANNER, Runnable::run,
				(result, error) -> outcome.complete(error));

		assertTrue(query.started.await(60, TimeUnit.SECONDS));
		// Cancelling only after started makes sure the run is already waiting in release.await,
		// where the interrupt lands.
		controller.cancel(handle);
		assertInstanceOf(InterruptedException.class, outcome.get(60, TimeUnit.SECONDS).getCause());
	}
}
