/*
 * Unticks only the fields selected in the tree, through the panel's setSelectedChecked with false;
 * the tick item passes true to it.
 */
package t3.utils.export.columns;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu "Untick selected fields".
 */
class UntickSelectedListener extends SelectionAdapter {
    final FieldSelectionPanel owner;

    UntickSelectedListener(FieldSelectionPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.setSelectedChecked(false);
    }
}
