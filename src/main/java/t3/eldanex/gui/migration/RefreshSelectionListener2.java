/*
 * Selection listener that calls refresh on the given CollectionSelectionDialog each time the
 * widget it is attached to is selected, ignoring the event details.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener2 extends SelectionAdapter {

	final CollectionSelectionDialog dialog;



	RefreshSelectionListener2(CollectionSelectionDialog csd) {
		this.dialog = csd;
	}


	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.refresh();
	}

}
