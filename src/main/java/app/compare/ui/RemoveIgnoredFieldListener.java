package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Remove beside the ignored fields drops the selected ignored fields.
 */
class RemoveIgnoredFieldListener extends SelectionAdapter {
    final ComparisonConfigDialog owner;

    RemoveIgnoredFieldListener(ComparisonConfigDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.removeIgnoredFields();
    }
}
