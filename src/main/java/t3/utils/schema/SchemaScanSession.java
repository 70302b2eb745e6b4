package t3.utils.schema;

import app.utils.document.RootNode;

/**
 * The receiving end of a live schema scan ({@link SchemaScanner#scanCollectionLive}): the scan
 * merges each document into the schema and commits it here under {@link #getLock()}, and asks
 * for capacity before it reads on.
 */
public interface SchemaScanSession {

	/** The lock under which the scan merges and commits the schema. */
	Object getLock();

	/** Hands over the schema merged so far. */
	void commit(RootNode schema);

	/**
	 * Waits until the session wants more documents.
	 *
	 * @return true when the scan is to end
	 */
	boolean awaitCapacity() throws InterruptedException;

	void setRunning(boolean running);

	boolean isDone();

	/** Ends the session; cancelled when the scan stopped or failed. */
	void finish(boolean cancelled);
}
