package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Add beside the compare fields appends a blank compare field and opens it for editing.
 */
class AddCompareFieldListener extends SelectionAdapter {
    final ComparisonConfigDialog owner;

    AddCompareFieldListener(ComparisonConfigDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.addCompareField();
    }
}
