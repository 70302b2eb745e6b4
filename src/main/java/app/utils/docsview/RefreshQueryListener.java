/*
 * Delivers the outcome of a refresh query to the viewer on the UI thread. On success it attaches
 * the handle, shows the results (keeping the selection if asked) and restores focus. Aborts go to
 * queryAborted and errors to queryFailed. Each path is skipped once the handle is no longer
 * current.
 */
package app.utils.docsview;

import org.pmw.tinylog.Logger;

import app.utils.DocumentQuery;
import t3.utils.stream.fetch.RetrievalListener;

class RefreshQueryListener implements RetrievalListener {
	
	final MongoDocumentController controller;
	final DocsView viewer;
	final DocumentHandle query;
	final boolean keepSelection;
	
	RefreshQueryListener(MongoDocumentController controller, DocsView viewer, DocumentHandle query,
						 boolean keepSelection) {

		this.controller = controller;
		this.viewer = viewer;
		this.query = query;
		this.keepSelection = keepSelection;
	}
	
	@Override
	public void onSuccess(DocumentQuery documentQuery) {
		viewer.asyncExecOnUiThread(() -> {
			if (!viewer.isCurrent(query)) {
				return;
			}
			documentQuery.setHandle(query);
			viewer.showResults(documentQuery, keepSelection);
			viewer.restoreFocus();
		});
	}
	
	@Override
	public void onFinish(DocumentQuery documentQuery) {
		viewer.asyncExecOnUiThread(() -> {
			// The abort is logged before the currency check, so the log entry appears even for a
			// superseded query.
			Logger.debug("Query aborted");
			if (!viewer.isCurrent(query)) {
				return;
			}
			viewer.queryAborted(documentQuery);
		});
	}
	
	@Override
	public void onError(DocumentQuery documentQuery, Throwable error) {
		viewer.asyncExecOnUiThread(() -> {
			// The error path also returns early for a disposed viewer, checked before isCurrent.
			if (viewer.isDisposed()) {
				return;
			}
			if (!viewer.isCurrent(query)) {
				return;
			}
			viewer.queryFailed(documentQuery, error);
		});
	}
}
