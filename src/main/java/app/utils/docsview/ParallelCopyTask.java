package app.utils.docsview;

import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.math3.util.Pair;

import t3.utils.transfer.DocumentTransfer;

/**
 * The passes of a copy (source to a temporary collection, then to the target) run one after the
 * other as one background task: a pass starts when the one before it has ended, and cancelling
 * the task stops them all. The progress is that of all passes together.
 */
public class ParallelCopyTask implements ErrorReportingTask {

	private final List<Pair<DocumentHandle, DocumentTransfer>> passes;
	private final AtomicBoolean started = new AtomicBoolean();
	private final AtomicBoolean finished = new AtomicBoolean();
	private final AtomicBoolean cancelled = new AtomicBoolean();

	public ParallelCopyTask(List<Pair<DocumentHandle, DocumentTransfer>> passes) {
		this.passes = passes;
	}

	@Override
	public void run() {
		if (!started.compareAndSet(false, true)) {
			return;
		}
		try {
			for (Pair<DocumentHandle, DocumentTransfer> pass : passes) {
				if (cancelled.get()) {
					break;
				}
				DocumentTransfer transfer = pass.getSecond();
				transfer.run();
				if (transfer.isCancelled()) {
					break;
				}
			}
		} finally {
			finished.set(true);
		}
	}

	/** Reports the progress of the passes to the logger while the task's run lasts. */
	public void bind(ProgressLogger logger, Future<?> future) {
		ProgressBinder.bind(logger, this, future, passes.isEmpty() ? null : passes.get(0).getFirst());
	}

	@Override
	public boolean isStarted() {
		return started.get();
	}

	@Override
	public boolean isFinished() {
		return finished.get();
	}

	@Override
	public void cancel() {
		cancelled.set(true);
		passes.forEach(pass -> pass.getSecond().cancel());
	}

	@Override
	public long getSourceSize() {
		return passes.stream().mapToLong(pass -> pass.getSecond().getSourceSize()).sum();
	}

	@Override
	public long getTransferred() {
		return passes.stream().mapToLong(pass -> pass.getSecond().getTransferred()).sum();
	}
}
