/*
 * Passes each selection event unchanged to the manager window's onTabSelected handler, so the
 * window gets the original event.
 */
package t3.utils.bookmark;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ForwardingSelectionAdapter extends SelectionAdapter {
	final HistoryBookmarkManagerWindow target;

	ForwardingSelectionAdapter(HistoryBookmarkManagerWindow target) {
		this.target = target;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		target.onTabSelected(e);
	}
}
