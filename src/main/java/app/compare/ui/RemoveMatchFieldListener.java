package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Remove on the Match On page drops the selected match fields.
 */
class RemoveMatchFieldListener extends SelectionAdapter {
    final ComparisonConfigDialog owner;

    RemoveMatchFieldListener(ComparisonConfigDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.removeMatchFields();
    }
}
