package t3.utils.export.scan;

import java.util.List;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import app.utils.ResultCallback;
import app.utils.SqlExportFactory;
import app.utils.document.RootNode;
import t3.utils.dataio.imports.source.DocumentCursor;
import t3.utils.dataio.imports.source.DocumentSource;
import t3.utils.export.collections.CollectionScanner;
import t3.utils.schema.SchemaScanner;

/**
 * Scans the documents of a source for their schema: the fields of all of them, merged into one
 * document tree whose fields count the types they were met with. A stopped scan ends early and
 * hands on the schema of the documents read so far.
 */
public class ScanRunner {

	private boolean async = true;
	private boolean cancelable = true;
	private boolean elementsByIndex;
	private volatile boolean stopped;

	/** Whether the scan runs in a background thread (the default) or in the caller's. */
	public ScanRunner setAsync(boolean async) {
		this.async = async;
		return this;
	}

	/** Whether {@link #stop()} ends a running scan (the default). */
	public ScanRunner setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		return this;
	}

	/**
	 * Whether each element of an array keeps its own index ("tags.0", "tags.1"), as an export's
	 * columns need, instead of the schema's one merged element (the default).
	 */
	public ScanRunner setElementsByIndex(boolean elementsByIndex) {
		this.elementsByIndex = elementsByIndex;
		return this;
	}

	/**
	 * Scans the session's documents. When done, onFinished gets the schema (a RootNode), the same
	 * schema as a SchemaField and the number of documents read; a failure goes to onError instead.
	 */
	public void run(DocumentSource session, ResultCallback onFinished, Consumer<Throwable> onError) {
		stopped = false;
		Runnable scan = () -> scan(session, onFinished, onError);
		if (async) {
			Thread thread = new Thread(scan, "Schema scan " + session.getDisplayString());
			thread.setDaemon(true);
			thread.start();
		} else {
			scan.run();
		}
	}

	/** Ends the running scan after the document being read. */
	public void stop() {
		if (cancelable) {
			stopped = true;
		}
	}

	private void scan(DocumentSource session, ResultCallback onFinished, Consumer<Throwable> onError) {
		RootNode schema = new RootNode();
		schema.setName(session.getDisplayString());
		long count = 0;
		try (session) {
			session.open(null);
			DocumentCursor cursor = session.createCursor();
			while (!stopped && cursor.hasNext()) {
				RootNode document = cursor.next();
				if (elementsByIndex) {
					SchemaScanner.scanByIndex(schema, document, false);
				} else {
					SchemaScanner.scan(schema, document, false);
				}
				CollectionScanner.countTypes(schema, document);
				count++;
			}
		} catch (Throwable e) {
			Logger.warn(e, "Scan of {} failed", session.getDisplayString());
			onError.accept(e);
			return;
		}
		onFinished.accept(schema, SqlExportFactory.buildSchema(session.getDisplayString(), List.of(schema), true, true, true), count);
	}
}
