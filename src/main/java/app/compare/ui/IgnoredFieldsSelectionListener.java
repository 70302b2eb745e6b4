package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Remove beside the ignored fields table is enabled while rows of it are selected.
 */
class IgnoredFieldsSelectionListener extends SelectionAdapter {
    final ComparisonConfigDialog owner;
    final Button removeButton;

    IgnoredFieldsSelectionListener(ComparisonConfigDialog owner, Button removeButton) {
        this.owner = owner;
        this.removeButton = removeButton;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        removeButton.setEnabled(owner.ignoredFieldsTable.getSelectionCount() > 0);
    }
}
