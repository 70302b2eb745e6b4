package t3.utils.dataio;

import com.google.common.base.Strings;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.utils.format.json.parser.JsonParser;
import app.utils.document.RootNode;
import t3.utils.json.JsonParseException2;

/**
 * Counts complete JSON documents read through readChunk. An empty chunk ends the input. Each pass
 * of the outer loop parses at most one document.
 */
public abstract class AbstractJsonValidator {
    private final JsonParser parser = new JsonParser();
    public long currentOffset = 0;
    public long totalLength = 0;

    public int getDocumentCount() {
        return this.documentCount;
    }

    protected abstract String readChunk();

    private int documentCount = 0;
    private Exception error = null;
    /** Whether the input is one array of documents. */
    private boolean inArray = false;

    public boolean isCancelled() {
        return this.cancelled.get();
    }

    public void setCancelled(AtomicBoolean cancelled) {
        this.cancelled = cancelled;
    }

    private AtomicBoolean cancelled = new AtomicBoolean(false);

    public Exception getError() {
        return this.error;
    }

    public abstract boolean close();

    /**
     * The position of the next document from pos on: past blanks and, in a file that holds one
     * array of documents (which the import reads as its documents), past the array's brackets and
     * the commas between its documents.
     */
    private int nextDocument(String buffer, int pos) {
        while (pos < buffer.length()) {
            char c = buffer.charAt(pos);
            if (c == '[' && this.currentOffset == 0 && this.documentCount == 0) {
                this.inArray = true;
            } else if (!Character.isWhitespace(c) && !(this.inArray && (c == ',' || c == ']'))) {
                break;
            }
            pos++;
        }
        return pos;
    }

    public void validate() throws JsonParseException2 {
        // This flag may be shared with the caller through setCancelled, so starting a run clears a
        // cancel request made before it.
        this.cancelled.set(false);
        int pos = 0;
        String buffer = "";
        int lastErrorPos = -1;
        long consumed = 0;
        this.currentOffset = 0;

        try {
            buffer = this.readChunk();

            JsonParseException2 lastError = null;

            while (true) {
                RootNode doc = null;

                while (pos < buffer.length()) {
                    if (Thread.currentThread().isInterrupted() || this.cancelled.get()) {
                        this.cancelled.set(true);
                        break;
                    }

                    doc = new RootNode();

                    int endPosition;
                    boolean blank;
                    try {
                        // The first element of the parse result is the position in the buffer just
                        // past the parsed document; the second is null when only blanks were left.
                        Pair parsed = this.parser.parse(buffer, nextDocument(buffer, pos), true);
                        endPosition = (Integer) parsed.getFirst();
                        blank = parsed.getSecond() == null;
                        lastErrorPos = -1;
                        lastError = null;
                    } catch (JsonParseException2 parseError) {
                        // the same error position twice means more data will not help
                        if (parseError.getPosition() == lastErrorPos) {
                            throw parseError;
                        }

                        lastError = parseError;
                        Logger.debug("let's try parsing one more time with a larger buffer");
                        endPosition = -1;
                        blank = false;
                        lastErrorPos = parseError.getPosition();
                    }

                    if (endPosition != -1) {
                        // consumed tracks the absolute offset of the buffer start. For example,
                        // with consumed 100 and endPosition 40, currentOffset becomes 140.
                        if (endPosition >= buffer.length()) { // the whole buffer was consumed
                            consumed += (long) buffer.length();
                            buffer = this.readChunk();
                        } else {
                            consumed += (long) endPosition;
                            buffer = buffer.substring(endPosition);
                        }
                        pos = 0;
                        this.currentOffset = consumed;
                        if (blank) {
                            // no document: read on, or end when the input ran out
                            doc = null;
                            continue;
                        }
                        break;
                    }

                    // parsing failed, retry with the next chunk appended
                    doc = null;

                    // If there is no more data after a failed parse, doc stays null. The outer
                    // loop then throws lastError.
                    String dataChunk = this.readChunk();
                    if (Strings.isNullOrEmpty(dataChunk)) {
                        break;
                    }

                    buffer = buffer + dataChunk;
                }

                // A null doc means input ran out or the run was cancelled. It returns normally
                // unless the last parse attempt failed.
                if (doc == null) {
                    if (lastError != null) {
                        throw lastError;
                    }
                    return;
                }
                ++this.documentCount;
            }

        } catch (JsonParseException2 jpe) {
            // The reported position is absolute (consumed plus the buffer position). The snippet
            // shows up to 10 characters on either side of the error.
            String errorMsg = "JSON parse error at position " + (consumed + jpe.getPosition()) + ":\n" + jpe.getMessage() + ":\n\n" + buffer.substring(Math.max(0, jpe.getPosition() - 10),  Math.min(buffer.length(), jpe.getPosition() + 10)) + "\n\n" + "Only complete JSON documents can be parsed.\nDid you maybe copy individual fields rather than only documents?";
            Logger.debug("JsonValidator: validate finished");
            this.error = new Exception(errorMsg, jpe);
            throw jpe;
        } catch (Exception ex) {
            Logger.error(ex, "Couldn't import documents:\n" + ex.getMessage());
            this.error = ex;
            Logger.debug("JsonValidator: validate finished");
            throw ex;
        }

    }
}
