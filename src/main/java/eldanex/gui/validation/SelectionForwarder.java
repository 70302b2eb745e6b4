/*
 * Listens for SWT widget selections and, on each one, asks the AddCollectionDialog it was built
 * with to refresh its validate button.
 */
package eldanex.gui.validation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionForwarder extends SelectionAdapter {
	final AddCollectionDialog target;

	SelectionForwarder(final AddCollectionDialog f) {
		super();
		this.target = f;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		this.target.updateValidateButton();
	}
}
