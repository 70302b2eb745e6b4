package t3.utils.transfer.pipeline.preview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.utils.document.RootNode;
import t3.utils.transfer.docs.sink.DocumentBase;
import t3.utils.transfer.docs.sink.ProgressListener;

/**
 * The target of a preview transfer: keeps the documents written, in order, for the preview to
 * show once the transfer completes.
 */
public class PreviewSource implements DocumentBase {

    private final List<RootNode> documents = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void open() {
        documents.clear();
    }

    @Override
    public void write(RootNode document, ProgressListener listener) {
        documents.add(document);
    }

    @Override
    public void finish(ProgressListener listener) {
        // Nothing is buffered: every document is kept as it is written.
    }

    @Override
    public void close() {
        // The documents stay readable after the transfer.
    }

    /**
     * The documents written, in order.
     */
    public List<RootNode> getDocuments() {
        synchronized (documents) {
            return new ArrayList<>(documents);
        }
    }

    /**
     * Same as {@link #getDocuments()}.
     */
    public List<RootNode> getRootNodes() {
        return getDocuments();
    }
}
