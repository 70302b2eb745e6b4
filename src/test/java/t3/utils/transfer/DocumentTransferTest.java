/*
 * Drives DocumentTransfer with stub ends. Source yields a fixed number of empty documents and
 * records being closed, Target keeps what it is given and can throw on a chosen document, and
 * Events logs each status message and the outcome. The tests check the order of calls a run makes
 * on both ends and on its callbacks, and how a failure, a cancel before the start and a failing
 * close end the run. They also check that progress passes through CancellableCallbacks.
 */
package t3.utils.transfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import app.utils.document.RootNode;
import t3.utils.dataio.ImportFailure;
import t3.utils.dataio.imports.source.DocumentCursor;
import t3.utils.dataio.imports.source.DocumentSource;
import t3.utils.transfer.docs.sink.DocumentBase;
import t3.utils.transfer.docs.sink.ProgressListener;

/**
 * The loop that moves documents from a source into a target, as imports, exports and copies run
 * it.
 */
class DocumentTransferTest {

	/** Source of the given number of empty documents. */
	static class Source implements DocumentSource {
		final int size;
		boolean closed;

		Source(int size) {
			this.size = size;
		}

		@Override
		public void open(Consumer statusConsumer) {
			// The status message goes through the consumer the source receives, which is why open
			// is the first entry the callbacks record.
			statusConsumer.accept("open");
		}

		@Override
		public void close() {
			closed = true;
		}

		@Override
		public long getDocumentCount() {
			return size;
		}

		@Override
		public String getDisplayString() {
			return "source";
		}

		@Override
		public DocumentCursor createCursor() {
			// Each cursor counts from zero over its own iterator, so getTransferred reports how
			// many documents this cursor has handed out.
			Iterator<Integer> it = java.util.stream.IntStream.range(0, size).iterator();
			return new DocumentCursor() {
				long count;

				@Override
				public boolean hasNext() {
					return it.hasNext();
				}

				@Override
				public RootNode next() {
					it.next();
					count++;
					return new RootNode();
				}

				@Override
				public long getTransferred() {
					return count;
				}
			};
		}
	}

	/** Target that keeps the documents; it fails on the document number failAt. */
	static class Target implements DocumentBase {
		final List<RootNode> written = new ArrayList<>();
		final int failAt;
		boolean finished;
		boolean closed;

		Target(int failAt) {
			this.failAt = failAt;
		}

		@Override
		public void open() {
		}

		@Override
		public void write(RootNode document, ProgressListener listener) {
			// With failAt -1 the check never matches, since the list size is never negative. With
			// failAt 1 the first document is kept and the second throws.
			if (written.size() == failAt) {
				throw new ImportFailure("duplicate key");
			}
			written.add(document);
			// Each stored document is reported as one insert; the first test expects the stats to
			// count three.
			listener.onInserts(1);
		}

		@Override
		public void finish(ProgressListener listener) {
			finished = true;
		}

		@Override
		public void close() {
			closed = true;
		}

		@Override
		public String getSummary() {
			return written.size() + " written";
		}
	}

	/** Records which end the transfer reported. */
	static class Events implements TransferCallbacks {
		final List<String> events = new ArrayList<>();
		TransferStats stats;

		@Override
		public void onComplete(TransferStats s) {
			events.add("complete");
			stats = s;
		}

		@Override
		public void onAbort(TransferStats s) {
			events.add("abort");
			stats = s;
		}

		@Override
		public void onFailure(TransferStats s, Throwable t) {
			events.add("failure: " + t.getMessage());
			stats = s;
		}

		@Override
		public void onStatus(String statusMessage) {
			events.add(statusMessage);
		}
	}

	@Test
	void movesEveryDocumentThenFinishesAndClosesBothSides() {
		Source source = new Source(3);
		Target target = new Target(-1);
		Events events = new Events();
		DocumentTransfer transfer = new DocumentTransfer(source, target, events);

		transfer.run();

		assertEquals(3, target.written.size());
		assertTrue(target.finished && target.closed && source.closed);
		// The source's open message comes first, then the transfer's two status messages, and the
		// end is reported last.
		assertEquals(List.of("open", "Preparing target...", "Transferring documents...", "complete"), events.events);
		assertEquals(3, events.stats.getInsertCount());
		assertEquals(3, transfer.getTransferred());
		assertTrue(transfer.isFinished());
	}

	@Test
	void aFailingTargetEndsTheTransferAsFailed() {
		Target target = new Target(1);
		Events events = new Events();
		DocumentTransfer transfer = new DocumentTransfer("copy", new Source(3), target, events);

		transfer.run();

		assertEquals(1, target.written.size());
		assertTrue(target.closed);
		// The transfer's label, copy, is put in brackets before the failure's message.
		assertEquals("failure: [copy] :\nduplicate key", events.events.get(events.events.size() - 1));
	}

	@Test
	void aCancelledTransferStopsBeforeTheNextDocumentAndAborts() {
		Target target = new Target(-1);
		Events events = new Events();
		DocumentTransfer transfer = new DocumentTransfer(new Source(3), target, events);

		// Cancelling before run means no document is written, yet finish is still called on the
		// target and the end is reported as an abort.
		transfer.cancel();
		transfer.run();

		assertEquals(0, target.written.size());
		assertTrue(target.finished);
		assertEquals("abort", events.events.get(events.events.size() - 1));
	}

	@Test
	void progressReachesTheCallbacksBehindTheCancellableWrapper() {
		List<Long> progress = new ArrayList<>();
		Events events = new Events() {
			@Override
			public void onProgress(long transferred, long sourceSize) {
				progress.add(transferred);
			}
		};

		// Events receives progress only if CancellableCallbacks passes onProgress on; three
		// documents give one call per document.
		new DocumentTransfer(new Source(3), new Target(-1), new CancellableCallbacks(events)).run();

		assertEquals(List.of(1L, 2L, 3L), progress);
	}

	@Test
	void theSourceIsClosedWhenClosingTheTargetFails() {
		Source source = new Source(1);
		// Closing the target throws, and the source must be closed regardless.
		Target target = new Target(-1) {
			@Override
			public void close() {
				throw new ImportFailure("disk full");
			}
		};

		new DocumentTransfer(source, target, new Events()).run();

		assertTrue(source.closed);
	}
}
