/*
 * Receives the outcome of fetching a single document and passes it to a BiConsumer callback as a
 * (document, error) pair on the UI thread. Each handler first checks that its handle is still the
 * viewer's current one, so results of superseded requests are dropped. Abort and error both arrive
 * with a null document.
 */
package app.utils.docsview;

import java.util.function.BiConsumer;

import app.utils.DocumentQuery;
import t3.utils.stream.fetch.RetrievalListener;

class DocumentFetchListener implements RetrievalListener {
	
	final MongoDocumentController controller;
	final DocsView viewer;
	final DocumentHandle query;
	final BiConsumer callback;
	
	DocumentFetchListener(MongoDocumentController controller, DocsView viewer, DocumentHandle query,
						  BiConsumer callback) {

		this.controller = controller;
		this.viewer = viewer;
		this.query = query;
		this.callback = callback;
	}
	
	@Override
	public void onSuccess(DocumentQuery documentQuery) {
		viewer.asyncExecOnUiThread(() -> {
			if (!viewer.isCurrent(query)) {
				return;
			}
			// An empty result set is reported as an error rather than as a null document.
			// Otherwise the handle is attached to the query before the first result is passed on.
			if (documentQuery.getResults().isEmpty()) {
				callback.accept(null, new Exception("Document wasn't found."));
			}
			else {
				documentQuery.setHandle(query);
				callback.accept(documentQuery.getResults().getDocument(0), null);
			}
		});
	}
	
	@Override
	public void onFinish(DocumentQuery documentQuery) {
		viewer.asyncExecOnUiThread(() -> {
			if (!viewer.isCurrent(query)) {
				return;
			}
			callback.accept(null, new Exception("Query aborted"));
		});
	}
	
	@Override
	public void onError(DocumentQuery documentQuery, Throwable error) {
		viewer.asyncExecOnUiThread(() -> {
			if (!viewer.isCurrent(query)) {
				return;
			}
			callback.accept(null, error);
		});
	}
}
