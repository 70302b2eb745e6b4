package t3.utils.transfer;

import app.utils.docsview.DocumentHandle;
import app.utils.docsview.ErrorReportingTask;

/**
 * Wrapper for user defined task, which is held until released.
 */
public class GatedRunnable implements ErrorReportingTask {
	private final DocumentHandle callbacks;
	private final Object lock = new Object();
	private final ErrorReportingTask task;
	/**
	 * The task starts held, and only release() clears the flag, so run() blocks until another
	 * thread releases it.
	 */
	private volatile boolean held = true;
	
	/**
	 * Creates a held wrapper around the task.
	 *
	 * @param task      user defined task to wrap.
	 * @param callbacks associated callbacks.
	 */
	public GatedRunnable(ErrorReportingTask task, DocumentHandle callbacks) {
		this.callbacks = callbacks;
		this.task = task;
	}
	
	/**
	 * Lets the held task proceed.
	 */
	public void release() {
		synchronized(lock) {
			held = false;
			lock.notifyAll();
		}
	}
 
	/**
	 * Waits until released, then executes the task.
	 */
	@Override
	public void run() {
		synchronized(lock) {
			while(held) {
				try {
					// The loop guards against spurious wakeups. An interrupt while waiting ends
					// run() with a RuntimeException, and the task never runs.
					lock.wait();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}	
		}
		// Runs outside the lock, so release() is not blocked while the task runs.
		task.run();
	}
	
	@Override
	public boolean isStarted() {
		return task.isStarted();
	}

	@Override
	public boolean isFinished() {
		return task.isFinished();
	}

	/**
	 * Cancels the task.
	 */
	@Override
	public void cancel() {
		// Only forwards the cancel. A run() still held keeps waiting until released.
		task.cancel();
	}

	/**
	 * Retrieves task source size. Mainly used for progress computation.
	 *
	 * @return source size.
	 */
	@Override
	public long getSourceSize() {
		return task.getSourceSize();
	}

	@Override
	public long getTransferred() {
		return task.getTransferred();
	}

	public DocumentHandle getCallbacks() {
		return callbacks;
	}
}
