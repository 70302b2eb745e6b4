package t3.utils.export.columns;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar "Move down".
 */
class ExpandListener extends SelectionAdapter {
    final FieldSelectionPanel owner;

    ExpandListener(FieldSelectionPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.moveSelectionDown();
    }
}
