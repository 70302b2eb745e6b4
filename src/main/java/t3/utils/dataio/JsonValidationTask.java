/*
 * Runs a FileChunkReader over a file and reports the outcome to a ValidationListener: onResult
 * with the document count, onCancelled, or onError. The cancel flag is shared with the validator,
 * so cancel from another thread stops validation before the next document. isFinished reads that
 * same flag, which finally sets to true, so it means either cancelled or ended. Sizes for progress
 * come from the validator's offsets.
 */
package t3.utils.dataio;

import java.util.concurrent.atomic.AtomicBoolean;

import org.pmw.tinylog.Logger;

import app.utils.docsview.DocsViewSession;

public class JsonValidationTask implements Runnable, DocsViewSession {
    private boolean running = false;
    private AtomicBoolean cancelled = new AtomicBoolean(false);
    private ValidationListener listener;
    private AbstractJsonValidator validator;
    private ValidationResult result;
    private boolean failed = false;
    private String filePath = null;

    public JsonValidationTask(String filePath) {
        this.filePath = filePath;
    }

    public boolean hasFailed() {
        return this.failed;
    }

    @Override
    public boolean isStarted() {
        return this.running;
    }

    @Override
    public boolean isFinished() {
        return this.cancelled.get();
    }

    @Override
    public void cancel() {
        this.cancelled.set(true);
    }

    @Override
    public long getTotalSize() {
        // validator is created in run and is null until then.
        return this.validator.totalLength;
    }

    @Override
    public long getProcessedSize() {
        return this.validator.currentOffset;
    }

    @Override
    public void run() {
       try{

            Logger.debug("Json validation started: " + this);
            this.result = new ValidationResult();

            String uri = filePath;

            this.validator = new FileChunkReader(uri);

            // The flag is cleared before being shared, so a cancel left from an earlier run does
            // not stop this one at once.
            this.cancelled.set(false);
            this.validator.setCancelled(this.cancelled);
            running = true;
            this.validator.validate();
            // validate returns normally when cancelled, so only the flag tells a cancelled run
            // from a completed one.
            if(this.cancelled.get()) {
                if(this.listener != null) {
                    this.listener.onCancelled();
                }

                this.failed = true;

            } else {
                this.result.documentCount = this.validator.getDocumentCount();
                if(this.listener != null) {
                    this.listener.onResult(this.result);

                }

                this.failed = false;

            }
        } catch(Exception ex) {
            if(this.listener != null) {
                // The validator's stored error is preferred, as for parse errors it holds the
                // absolute position and nearby text; a FileNotFoundException from the constructor
                // leaves validator null and goes out as is.
                if(this.validator != null && this.validator.getError() != null) {
                    this.listener.onError(this.validator.getError());
                } else {
                    this.listener.onError(ex);
                }
            }

            this.failed = true;
        } finally {
            if(this.validator != null) {
                this.validator.close();
            }

            this.running = false;
            // Setting the flag here is what makes isFinished report true.
            this.cancelled.set(true);

            Logger.debug("Json validation terminated with " + !this.failed + " : " + this);
        }
    }

    public void setListener(ValidationListener listener) {
        this.listener = listener;
    }
}
