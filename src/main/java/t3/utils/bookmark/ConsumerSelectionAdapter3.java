/*
 * Turns every SWT widget selection into a call of the stored callback with a null argument, so the
 * callback never receives the event itself.
 */
package t3.utils.bookmark;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConsumerSelectionAdapter3 extends SelectionAdapter {

	ConsumerSelectionAdapter3(QueryToolBar owner, Consumer callback) {
		this.owner = owner;
		this.callback = callback;
	}

	final Consumer callback;
	final QueryToolBar owner;

	@Override
	public void widgetSelected(SelectionEvent obj) {
		this.callback.accept(null);
	}
}
