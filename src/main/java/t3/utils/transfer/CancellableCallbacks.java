package t3.utils.transfer;

/**
 * Transfer callback, which can disable callback after transfer 
 * cancellation.
 *
 */
public class CancellableCallbacks implements TransferCallbacks {
  private final TransferCallbacks delegate;
  /**
   * Volatile so that a cancel() on another thread is seen by the thread delivering events.
   */
  private volatile boolean cancelled;

  /**
   * Prevents any subsequent events.
   *
   */
  public void cancel() {
    // Nothing clears this flag again. An event that has already passed its check may still reach
    // the delegate.
    cancelled = true;
  }

  /**
   * Creates new CancellableCallbacks wrapper around original callbacks.
   *
   * @param delegate original callbacks.
   */
  public CancellableCallbacks(TransferCallbacks delegate) {
    cancelled = false;
    this.delegate = delegate;
  }

  /**
   * Called if transfer completed successfully.
   *
   * @param stats transfer statistics.
   */
  @Override
  public void onComplete(TransferStats stats) {
    if (!cancelled) {
      delegate.onComplete(stats);
    }
  }

  /**
   * Notifies, that transfer has been aborted.
   *
   * @param stats current transfer statistics
   */
  @Override
  public void onAbort(TransferStats stats) {
    if (!cancelled) {
      delegate.onAbort(stats);
    }
  }

  /**
   * Called if transfer failed with given message.
   *
   * @param stats   current transfer statistics.
   * @param message associated failure message.
   */
  @Override
  public void onFailureMessage(TransferStats stats, String message) {
    if (!cancelled) {
      delegate.onFailureMessage(stats, message);
    }
  }

  /**
   * Report transfer failure.
   *
   * @param stats current transfer statistics.
   * @param t     failure throwable.
   */
  @Override
  public void onFailure(TransferStats stats, Throwable t) {
    if (!cancelled) {
      delegate.onFailure(stats, t);
    }
  }

  /**
   * Reports transfer status information.
   *
   * @param statusMessage status message to report.
   */
  @Override
  public void onStatus(String statusMessage) {
    if (!cancelled) {
      delegate.onStatus(statusMessage);
    }
  }

  /**
   * Reports transfer progress.
   *
   * @param transferred how much was already transferred.
   * @param sourceSize  current size of the source.
   */
  @Override
  public void onProgress(long transferred, long sourceSize) {
    if (!cancelled) {
      delegate.onProgress(transferred, sourceSize);
    }
  }
}
