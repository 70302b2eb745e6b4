package t3.utils.dataio.imports.source;

import java.util.function.Consumer;

/**
 * Where an import reads its documents from: opened once (reporting its status), read through a
 * cursor, then closed.
 */
public interface DocumentSource extends AutoCloseable {

    /**
     * Prepares reading; the consumer receives status messages for the user.
     */
    void open(Consumer statusConsumer);

    @Override
    void close() throws Exception;

    /**
     * The number of documents, or a negative number when it is not known in advance.
     */
    long getDocumentCount();

    String getDisplayString();

    /**
     * A cursor over the documents; call after open.
     */
    DocumentCursor createCursor();
}
