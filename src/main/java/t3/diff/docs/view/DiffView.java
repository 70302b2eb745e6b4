package t3.diff.docs.view;

import app.utils.docsview.DocumentHandle;
import app.utils.document.DocNode;
import app.utils.meta.Location;

/**
 * A results view of a data compare, showing the documents of the source and the target side by
 * side: the value edits and synchronizations of its documents are reported back to it.
 */
public interface DiffView {

	/** A value of a document was written; the compare state of its document follows it. */
	void nodeUpdated(DocNode node);

	boolean isDisposed();

	/** Whether the handle is that of the compare the view shows now. */
	boolean isCurrent(DocumentHandle handle);

	/**
	 * The document of the side, written to the other side, stands there in the place of previous
	 * (null when the other side had none).
	 */
	void replaceDocument(Object document, Location side, Object previous);

	void removeDocument(Object document, Location side);

	/** Marks the document of the side as the same on both sides. */
	void markSynchronized(Object document, Location side);

	void reportError(String message, Throwable error);

	/** Runs the compare again. */
	void refresh();

	void restoreFocus();

	void showInfo(String title, String message);
}
