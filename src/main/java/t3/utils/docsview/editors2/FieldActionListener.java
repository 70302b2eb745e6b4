/*
 * Asks the owning DBRefDialog to update its value editor each time the widget this listener is
 * attached to is selected.
 */
package t3.utils.docsview.editors2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener for field action changes.
 */
class FieldActionListener extends SelectionAdapter {
    
	final DBRefDialog owner;

    FieldActionListener(DBRefDialog dBRefDialog) {
        owner = dBRefDialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.updateValueEditor();
    }
}
