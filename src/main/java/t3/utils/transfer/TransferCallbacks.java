package t3.utils.transfer;

public interface TransferCallbacks {
    
  /**
   * Called if transfer completed successfully.
   *
   * @param stats transfer statistics.
   */
  public void onComplete(TransferStats stats);

  /**
   * Notifies, that transfer has been aborted.
   *
   * @param stats current transfer statistics
   */
  public void onAbort(TransferStats stats);

  /**
   * Called if transfer failed with given message.
   * 
   * @param stats   current transfer statistics.
   * @param message associated failure message.
   */
  default public void onFailureMessage(TransferStats stats, String message) {
      // Wraps the message in a plain Exception, so implementers only need onFailure. The message
      // becomes the exception's message.
      onFailure(stats, new Exception(message));
  }

  /**
   * Report transfer failure.
   *
   * @param stats current transfer statistics.
   * @param t     failure throwable.
   */
  public void onFailure(TransferStats stats, Throwable t);

  /**
   * Reports transfer status information.
   *
   * @param statusMessage status message to report.
   */
  default public void onStatus(String statusMessage) {
  }

  /**
   * Reports transfer progress.
   *
   * @param transferred = how much was already transferred
   * @param sourceSize  = current size of the source
   */
  default public void onProgress(long transferred, long sourceSize) {
  }
    
  /**
   * Shared do-nothing instance. DocumentTransfer compares against this exact reference to tell
   * whether callbacks were set.
   */
  static TransferCallbacks NO_OP = new NoOpCallbacks();
}
