package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Add beside the ignored fields appends a blank ignored field and opens it for editing.
 */
class AddIgnoredFieldListener extends SelectionAdapter {
    final ComparisonConfigDialog owner;

    AddIgnoredFieldListener(ComparisonConfigDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.addIgnoredField();
    }
}
