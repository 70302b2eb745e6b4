package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * "Treat fields with null values as missing fields" is kept by the dialog, which hands it to the
 * comparison on OK.
 */
class TreatNullListener extends SelectionAdapter {
    final ComparisonConfigDialog owner;
    final Button treatNullAsMissingButton;

    TreatNullListener(ComparisonConfigDialog owner, Button treatNullAsMissingButton) {
        this.owner = owner;
        this.treatNullAsMissingButton = treatNullAsMissingButton;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.treatNullAsMissing = treatNullAsMissingButton.getSelection();
    }
}
