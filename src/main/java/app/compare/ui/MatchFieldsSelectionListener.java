package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Remove beside the match fields table is enabled while rows of it are selected.
 */
class MatchFieldsSelectionListener extends SelectionAdapter {
    final ComparisonConfigDialog owner;
    final Button removeButton;

    MatchFieldsSelectionListener(ComparisonConfigDialog owner, Button removeButton) {
        this.owner = owner;
        this.removeButton = removeButton;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        removeButton.setEnabled(owner.matchFieldsTable.getSelectionCount() > 0);
    }
}
