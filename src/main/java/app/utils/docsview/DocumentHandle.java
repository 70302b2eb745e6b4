package app.utils.docsview;

/**
 * Identifies one background load of documents (a page of a query, an import unit, ...): the task
 * registry keeps the running task under its handle, so that the load can be cancelled by it.
 * Handles are equal only to themselves.
 */
public final class DocumentHandle {

	/** What is being loaded, for the log; may be null. */
	private final Object source;

	public DocumentHandle() {
		this(null);
	}

	/**
	 * @param source what is being loaded (e.g. the query)
	 */
	public DocumentHandle(Object source) {
		this.source = source;
	}

	@Override
	public String toString() {
		return "DocumentHandle@" + Integer.toHexString(System.identityHashCode(this))
				+ (source == null ? "" : " (" + source + ")");
	}
}
