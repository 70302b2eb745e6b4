/*
 * Ticks only the fields selected in the tree, through the panel's setSelectedChecked with true;
 * the untick item passes false to it.
 */
package t3.utils.export.columns;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu "Tick selected fields".
 */
class TickSelectedListener extends SelectionAdapter {
    final FieldSelectionPanel owner;

    TickSelectedListener(FieldSelectionPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.setSelectedChecked(true);
    }
}
