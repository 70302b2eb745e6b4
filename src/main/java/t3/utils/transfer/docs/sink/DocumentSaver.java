package t3.utils.transfer.docs.sink;

import java.util.function.Consumer;

import app.utils.document.RootNode;

/**
 * Writes to the delegate and hands every document written to the consumer (an incremental export
 * records the last value of its field this way).
 */
public class DocumentSaver implements DocumentBase {

	private final DocumentBase delegate;
	private final Consumer<RootNode> onWritten;

	public DocumentSaver(DocumentBase delegate, Consumer<RootNode> onWritten) {
		this.delegate = delegate;
		this.onWritten = onWritten;
	}

	@Override
	public void open() throws Exception {
		delegate.open();
	}

	@Override
	public void write(RootNode document, ProgressListener listener) throws Exception {
		delegate.write(document, listener);
		onWritten.accept(document);
	}

	@Override
	public void finish(ProgressListener listener) throws Exception {
		delegate.finish(listener);
	}

	@Override
	public void close() throws Exception {
		delegate.close();
	}

	@Override
	public String getSummary() {
		return delegate.getSummary();
	}
}
