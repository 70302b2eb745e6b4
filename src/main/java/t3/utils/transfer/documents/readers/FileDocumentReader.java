package t3.utils.transfer.documents.readers;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.Consumer;

import app.utils.document.RootNode;
import t3.utils.dataio.imports.source.DocumentCursor;
import t3.utils.dataio.imports.source.DocumentSource;
import t3.utils.export.SourceDescriptor;
import t3.utils.export.csv.CsvParser;
import t3.utils.export.formatoptions.CsvOptions;

/**
 * Reads the documents of a CSV import source (file or clipboard) with the CSV options, a batch of
 * rows at a time.
 */
public class FileDocumentReader implements DocumentSource {

	private static final int BATCH_SIZE = 1000;

	private final SourceDescriptor source;
	private final CsvParser parser;
	private final int limit;

	/**
	 * @param limit the most documents to read; -1 reads them all
	 * @throws IOException when the source can't be opened
	 */
	public FileDocumentReader(SourceDescriptor source, CsvOptions options, int limit) throws IOException {
		this.source = source;
		this.parser = new CsvParser(source, options);
		this.limit = limit;
	}

	@Override
	public void open(Consumer statusConsumer) {
		if (statusConsumer != null) {
			statusConsumer.accept("Reading " + getDisplayString());
		}
	}

	@Override
	public void close() {
		parser.close();
	}

	/** Not known before the rows are read. */
	@Override
	public long getDocumentCount() {
		return -1;
	}

	@Override
	public String getDisplayString() {
		return source.toString();
	}

	@Override
	public DocumentCursor createCursor() {
		return new CsvCursor();
	}

	/** Hands out the documents of one batch of rows after the other, up to the limit. */
	private class CsvCursor implements DocumentCursor {
		private Iterator<RootNode> batch;
		private boolean done;
		private long read;

		@Override
		public boolean hasNext() {
			if (limit >= 0 && read >= limit) {
				return false;
			}
			while (!done && (batch == null || !batch.hasNext())) {
				List<RootNode> documents = parser.readDocuments(BATCH_SIZE, BATCH_SIZE);
				done = documents.isEmpty();
				batch = documents.iterator();
			}
			return batch != null && batch.hasNext();
		}

		@Override
		public RootNode next() {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
			read++;
			return batch.next();
		}

		@Override
		public long getTransferred() {
			return read;
		}
	}
}
