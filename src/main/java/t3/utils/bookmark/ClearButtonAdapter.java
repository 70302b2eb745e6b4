/*
 * Runs the supplied clear action with a null argument whenever the button is selected; neither the
 * event nor the stored toolbar is passed on.
 */
package t3.utils.bookmark;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearButtonAdapter extends SelectionAdapter {
	final QueryToolBar toolBar;
	final Consumer action;

	ClearButtonAdapter(QueryToolBar queryToolBar, Consumer consumer) {
		this.toolBar = queryToolBar;
		this.action = consumer;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		this.action.accept(null);
	}
}
