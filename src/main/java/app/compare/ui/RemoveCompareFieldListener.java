package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Remove beside the compare fields drops the selected compare fields.
 */
class RemoveCompareFieldListener extends SelectionAdapter {
    final ComparisonConfigDialog owner;

    RemoveCompareFieldListener(ComparisonConfigDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.removeCompareFields();
    }
}
