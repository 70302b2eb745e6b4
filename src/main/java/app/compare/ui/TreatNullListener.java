package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * "Treat fields with null values as missing fields" goes to the comparison at once.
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
        owner.config.setTreatNullAsMissing(treatNullAsMissingButton.getSelection());
    }
}
