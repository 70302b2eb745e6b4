/*
 * Runs one copy from a DocumentSource into a DocumentBase and reports its lifecycle through
 * TransferCallbacks. run opens the source, starts a side thread that counts source documents,
 * opens the target, then writes each cursor document while a StatsListener records target-side
 * counts into a TransferStats. Volatile flags let other threads read progress and request
 * cancellation, and the loop polls them between documents. dispose always runs; a failure returns
 * early through onFailure, and otherwise onAbort or onComplete follows.
 */
package t3.utils.transfer;

import java.util.function.Consumer;

import com.mongodb.MongoInterruptedException;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import app.utils.NamedThread;
import app.utils.docsview.ErrorReportingTask;
import app.utils.document.RootNode;
import t3.utils.dataio.ImportFailure;
import t3.utils.dataio.imports.source.DocumentCursor;
import t3.utils.dataio.imports.source.DocumentSource;
import t3.utils.transfer.docs.sink.DocumentBase;

public final class DocumentTransfer implements ErrorReportingTask {
  private final DocumentSource source;
  private final DocumentBase target;
  private TransferCallbacks callbacks;
  /**
   * getSourceSize and onProgress see -2 until the counting thread stores its result, so consumers
   * must accept that value.
   */
  private volatile long sourceSize = -2; // -2 until computed
  private volatile long transferred = 0;
  private volatile boolean started = false;
  private volatile boolean finished = false;
  /**
   * Only cancel writes this flag, turning it false.
   */
  private volatile boolean running = true;
  private final String label;

  public DocumentTransfer(DocumentSource s, DocumentBase t) {
    this(null, s, t);
  }

  public DocumentTransfer(DocumentSource s, DocumentBase t, TransferCallbacks callbacks) {
    this(null, s, t, callbacks);
  }

  public DocumentTransfer(String label, DocumentSource s, DocumentBase t) {
    this.source = s;
    this.target = t;
    this.label = label;
    this.callbacks = TransferCallbacks.NO_OP;
  }

  public DocumentTransfer(String label, DocumentSource s, DocumentBase t, TransferCallbacks callbacks) {
    this.source = s;
    this.target = t;
    this.label = label;
    this.callbacks = callbacks;
  }

  private String getLabel() {
    // A null or blank label falls back to the source's display string.
    return StringUtils.isBlank(label) ? source.getDisplayString() : label;
  }

  @Override
  public final void run() {
    TransferStats stats = new TransferStats();
    started = true;
    finished = false;

    boolean abort = false;
    try {
      StatsListener listener = new StatsListener(this, stats);
      source.open((Consumer<String>) callbacks::onStatus);

      // The count runs concurrently so copying need not wait for it; its result becomes visible
      // through the volatile field to later onProgress calls.
      new NamedThread(() -> sourceSize = source.getDocumentCount(),
                      "Import/Export source size computation").start();

      callbacks.onStatus("Preparing target...");
      target.open();

      callbacks.onStatus("Transferring documents...");
      DocumentCursor cursor = source.createCursor();
      while (cursor.hasNext()) {
        // Checked before each document; an interrupt or cancel breaks the loop as an abort, and
        // target.finish below still runs.
        if (Thread.currentThread().isInterrupted() || !running) {
          abort = true;
          break;
        }
        RootNode node = cursor.next();
        target.write(node, listener);
        stats.addDocuments(1);
        // Progress uses the cursor's own transferred measure, not the document count kept in
        // stats.
        transferred = cursor.getTransferred();
        callbacks.onProgress(transferred, sourceSize);
      }

      target.finish(listener);
    } catch (MongoInterruptedException e) {
      abort = true;
    } catch (ImportFailure f) {
      // An ImportFailure counts as an abort when an interruption is in its cause chain or cancel
      // was requested; otherwise it is reported with a label prefix, for example "[orders] :\n"
      // followed by the message.
      if (isInterruption(f) || !running) {
        abort = true;
      } else {
        Logger.error(f);
        String msg = "[" + getLabel() + "] :\n" + f.getMessage();
        callbacks.onFailure(stats, new Exception(msg, f));
        return;
      }
    } catch (Exception ex) {
      Logger.error(ex, "Unexpected error: " + ex);
      String msg = "[" + getLabel() + "] :\n" + ex.getMessage();
      callbacks.onFailure(stats, new Exception(msg, ex));
      return;
    } finally {
      // finally also runs on the early returns, so dispose follows onFailure; a close error is
      // reported through onFailure in addition to the onAbort or onComplete that follows it.
      finished = true;
      try {
        dispose();
      } catch (Exception e) {
        Logger.warn(e);
        String msg = "[" + getLabel() + "] :\n" + e.getMessage();
        callbacks.onFailure(stats, new Exception(msg, e));
      }
    }

    if (abort) {
      callbacks.onAbort(stats);
    } else {
      // The summary is attached before onComplete runs, so a callback can read it there.
      String summary = target.getSummary();
      if (summary != null) {
        stats.setSummary(summary);
      }
      callbacks.onComplete(stats);
    }
  }

  private void dispose() throws Exception {
    try {
      // The target is closed first; closing the source sits in finally so it runs even when
      // target.close throws.
      target.close();
    } finally {
      source.close();
    }
  }

  public static boolean isInterruption(Throwable error) {
    // Walks the cause chain, so an ImportFailure wrapping a RuntimeException that wraps an
    // InterruptedException returns true.
    Throwable cur = error;
    while (cur != null) {
      if (cur instanceof InterruptedException) {
        return true;
      }
      if (cur instanceof MongoInterruptedException) {
        return true;
      }
      cur = cur.getCause();
    }
    return false;
  }

  public void setCallbacks(TransferCallbacks callbacks) {
    // Callbacks can be set only while they are still the NO_OP instance (compared by identity),
    // which holds after the constructors that take none.
    if (this.callbacks != TransferCallbacks.NO_OP) {
      throw new IllegalStateException("Callbacks for this importer/exporter have been set already");
    }
    this.callbacks = callbacks;
  }

  /**
   * @return true if execution of the task has started.
   */
  @Override
  public boolean isStarted() {
    return started;
  }

  /**
   * @return true of execution of the task is finished.
   */
  @Override
  public boolean isFinished() {
    return finished;
  }

  @Override
  public void cancel() {
    // Only the flag changes here; a running loop stops before its next document.
    running = false;
    callbacks.onStatus("Cancelling...");
  }

  /**
   * @return true while the task has started and not yet finished.
   */
  public boolean isRunning() {
    return started && !finished;
  }

  /**
   * @return true once {@link #cancel()} was called.
   */
  public boolean isCancelled() {
    return !running;
  }

  @Override
  public long getSourceSize() {
    return sourceSize;
  }

  @Override
  public long getTransferred() {
    return transferred;
  }
}
