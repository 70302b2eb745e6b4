package app.utils.docsview;

import app.utils.DocumentQuery;

/**
 * A view that shows the result of a background read: the read clears the shown results and applies
 * its own on the UI thread.
 */
interface ResultHost {

	void asyncExecOnUiThread(Runnable runnable);

	void clearResults();

	void applyResult(DocumentQuery result, boolean confirm);
}
