package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * While all number types count as equal, the fuzzy comparison of doubles is off and can't be
 * chosen.
 */
class NumberTypesListener extends SelectionAdapter {
    final ComparisonConfigDialog owner;

    NumberTypesListener(ComparisonConfigDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        boolean numbersEqual = owner.numberTypesButton.getSelection();
        if (numbersEqual) {
            owner.fuzzyButton.setSelection(false);
        }
        owner.fuzzyButton.setEnabled(!numbersEqual);
    }
}
