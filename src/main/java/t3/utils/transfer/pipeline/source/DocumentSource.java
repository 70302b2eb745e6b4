package t3.utils.transfer.pipeline.source;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import app.utils.document.RootNode;
import t3.utils.dataio.imports.source.DocumentCursor;

/**
 * Documents already read (a sample, a page of results) as the source of a transfer, e.g. to run
 * them through masking into a preview.
 */
public class DocumentSource implements t3.utils.dataio.imports.source.DocumentSource {

    private final List<RootNode> documents;

    public DocumentSource(List documents) {
        this.documents = new ArrayList<>(documents);
    }

    @Override
    public void open(Consumer statusConsumer) {
        // The documents are in memory; there is nothing to prepare.
    }

    @Override
    public void close() {
        // Nothing to release.
    }

    @Override
    public long getDocumentCount() {
        return documents.size();
    }

    @Override
    public String getDisplayString() {
        return documents.size() + " documents";
    }

    @Override
    public DocumentCursor createCursor() {
        return new ListCursor(documents.iterator());
    }

    /** Hands out the documents in order, counting them. */
    private static final class ListCursor implements DocumentCursor {
        private final Iterator<RootNode> documents;
        private long transferred;

        ListCursor(Iterator<RootNode> documents) {
            this.documents = documents;
        }

        @Override
        public boolean hasNext() {
            return documents.hasNext();
        }

        @Override
        public RootNode next() {
            transferred++;
            return documents.next();
        }

        @Override
        public long getTransferred() {
            return transferred;
        }
    }
}
