package t3.utils.export.columns;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.tableview.SortMode;

/**
 * The "Sort by" combo: orders the fields by the chosen mode.
 */
class SortComboListener extends SelectionAdapter {
    final FieldSelectionPanel owner;

    SortComboListener(FieldSelectionPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.setSortOrder(SortMode.valueOf(owner.sortCombo.getText()));
    }
}
