package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Remove beside the compare fields drops the selected compare fields.
 */
class QueryCondition extends SelectionAdapter {
    final ComparisonConfigDialog owner;

    QueryCondition(ComparisonConfigDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.removeCompareFields();
    }
}
