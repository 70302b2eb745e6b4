package app.utils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.utils.docsview.DocumentHandle;
import app.utils.document.RootNode;
import t3.utils.query.CursorQuery;
import t3.utils.query.FindQuery;
import t3.utils.tasks.TaskRegistry;

/**
 * The documents a query has returned so far, with where they start in the whole result (the skip)
 * and how the reading went: whether the cursor was read to its end, how long it took.
 */
public class DocumentQuery {

	private final CursorQuery query;
	private final List<RootNode> documents = Collections.synchronizedList(new ArrayList<>());
	private DocumentHandle handle;
	private int skip;
	private int limit;
	private int sampleMin;
	private int sampleMax;
	private int documentsRead;
	private volatile boolean exhausted;
	private Duration duration = Duration.ZERO;

	/** An empty result of no query. */
	public DocumentQuery() {
		this(null);
	}

	public DocumentQuery(CursorQuery query) {
		this.query = query;
	}

	/** The query the documents came from, or null. */
	public CursorQuery getQuery() {
		return query;
	}

	public boolean hasProjection() {
		return query instanceof FindQuery && ((FindQuery) query).hasProjection();
	}

	// ----- documents -----

	public void addDocument(RootNode document) {
		documents.add(document);
	}

	public void add(RootNode document) {
		addDocument(document);
	}

	/** The documents in the order they were read. */
	public List<RootNode> getDocuments() {
		return documents;
	}

	public List<RootNode> getItems() {
		return documents;
	}

	public RootNode getDocument(int index) {
		return documents.get(index);
	}

	public boolean isEmpty() {
		return documents.isEmpty();
	}

	public int size() {
		return documents.size();
	}

	/** The first document, or null. */
	public RootNode getFirst() {
		synchronized (documents) {
			return documents.isEmpty() ? null : documents.get(0);
		}
	}

	/** This result (the documents it holds). */
	public DocumentQuery getResults() {
		return this;
	}

	public DocumentQuery getResult() {
		return this;
	}

	public DocumentQuery getSelection() {
		return this;
	}

	// ----- paging -----

	public void setSkip(int skip) {
		this.skip = skip;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	/** Where the documents start in the whole result. */
	public int getCacheOffset() {
		return skip;
	}

	/** Whether the server returns the result page by page (skip and limit). */
	public boolean isServerPaged() {
		return limit > 0;
	}

	/** How many documents of the whole result are known: those before the skip and those read. */
	public int getTotalCount() {
		return skip + documents.size();
	}

	public void setSampleMin(int sampleMin) {
		this.sampleMin = sampleMin;
	}

	public void setSampleMax(int sampleMax) {
		this.sampleMax = sampleMax;
	}

	// ----- reading -----

	/** Counts a document read from the cursor. */
	public void onDocumentRead() {
		documentsRead++;
	}

	/** Records that the cursor has been read to its end. */
	public void onExhausted() {
		exhausted = true;
	}

	/**
	 * Whether reading stopped before the cursor's end (at the limit or the sample size, or
	 * cancelled).
	 */
	public boolean isPartial() {
		return !exhausted && (documentsRead > 0 || !documents.isEmpty());
	}

	public void setElapsed(Duration elapsed) {
		this.duration = elapsed;
	}

	public void setDuration(Duration duration) {
		this.duration = duration;
	}

	/** How long the read took. */
	public Duration getDuration() {
		return duration;
	}

	// ----- the load -----

	public void setHandle(DocumentHandle handle) {
		this.handle = handle;
	}

	/** Whether the result comes from the load of the given handle. */
	public boolean belongsTo(DocumentHandle token) {
		return handle != null && handle == token;
	}

	/** Cancels the load that fills this result. */
	public void cancel() {
		TaskRegistry.cancel(handle);
	}

	@Override
	public String toString() {
		return "DocumentQuery[" + documents.size() + " documents from " + skip + ", sample " + sampleMin + ".."
				+ sampleMax + ", " + duration.toMillis() + " ms" + (exhausted ? ", complete" : "") + "]";
	}
}
