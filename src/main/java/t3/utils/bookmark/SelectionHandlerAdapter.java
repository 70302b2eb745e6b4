/*
 * Routes table events to the panel: a plain selection goes to handleSelection with the panel's
 * bookmarkListener, and a default selection calls notifySubTab.
 */
package t3.utils.bookmark;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionHandlerAdapter extends SelectionAdapter {

	SelectionHandlerAdapter(QueryTablePanel handler) {
		this.handler = handler;
	}

	final QueryTablePanel handler;

	@Override
	public void widgetSelected(SelectionEvent obj) {
		this.handler.handleSelection(obj, this.handler.bookmarkListener);
	}

	public void widgetDefaultSelected(SelectionEvent obj) {
		this.handler.notifySubTab();
	}
}
