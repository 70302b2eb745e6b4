package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Choosing between '_id' and selected match fields: the match field table and the null option
 * apply only to selected fields.
 */
class MatchOnIdListener extends SelectionAdapter {
    final ComparisonConfigDialog owner;
    final Button matchOnSelectedButton;
    final Button treatNullAsMissingButton;

    MatchOnIdListener(ComparisonConfigDialog owner, Button matchOnSelectedButton, Button treatNullAsMissingButton) {
        this.owner = owner;
        this.matchOnSelectedButton = matchOnSelectedButton;
        this.treatNullAsMissingButton = treatNullAsMissingButton;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        boolean onSelected = !owner.matchOnIdButton.getSelection();
        owner.matchFieldsTable.setEnabled(onSelected);
        treatNullAsMissingButton.setEnabled(onSelected);
    }
}
