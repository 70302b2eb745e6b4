package t3.utils.export.unit;

import app.utils.document.RootNode;
import t3.utils.export.destination.ExportDestination;
import t3.utils.export.textwriter.ExportWriter;
import t3.utils.transfer.docs.sink.DocumentBase;
import t3.utils.transfer.docs.sink.ProgressListener;

/**
 * Writes the documents of an export in a text format (the writer) to a file or the clipboard (the
 * destination).
 */
class WriterSink implements DocumentBase {

	private final ExportWriter writer;
	private final ExportDestination destination;

	WriterSink(ExportWriter writer, ExportDestination destination) {
		this.writer = writer;
		this.destination = destination;
	}

	@Override
	public void open() throws Exception {
		destination.open();
		writer.start(destination);
	}

	@Override
	public void write(RootNode document, ProgressListener listener) throws Exception {
		writer.writeDocument(document);
	}

	@Override
	public void finish(ProgressListener listener) throws Exception {
		writer.close();
	}

	@Override
	public void close() throws Exception {
		destination.close();
	}

	/** The writer's warning (e.g. the embedded fields a CSV flattened), or its name. */
	@Override
	public String getSummary() {
		return writer.getWarning() != null ? writer.getWarning() : destination.getDisplayString();
	}
}
