package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Add on the Match On page appends a blank match field and opens it for editing.
 */
class AddMatchFieldListener extends SelectionAdapter {
    final ComparisonConfigDialog owner;

    AddMatchFieldListener(ComparisonConfigDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.addMatchField();
    }
}
