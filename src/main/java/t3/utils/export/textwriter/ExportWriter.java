package t3.utils.export.textwriter;

import java.io.IOException;

import app.utils.document.RootNode;

public interface ExportWriter {

    void start(Appendable out) throws IOException;

    void close() throws IOException;

    /**
     * Incrementally writes a single document.
     *
     * This method will only be called between invocations of {@code start()}
     * and {@code close()}.
     *
     * @param doc a valid document instance
     */
    void writeDocument(RootNode doc) throws IOException;

    /**
     * Returns a message to show the user once the export is done, or null when there is nothing to
     * report.
     */
    default String getWarning() {
        return null;
    }

    String getDisplayString();
}
