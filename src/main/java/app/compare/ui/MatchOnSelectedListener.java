/*
 * Enables or disables the match field table and its Add and Remove buttons together, following
 * whether "Match on selected fields" is checked.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * "Match on selected fields" enables the match field table and its Add and Remove buttons.
 */
class MatchOnSelectedListener extends SelectionAdapter {
    final ComparisonConfigDialog owner;
    final Button matchOnSelectedButton;
    final Button addButton;
    final Button removeButton;

    MatchOnSelectedListener(ComparisonConfigDialog owner, Button matchOnSelectedButton, Button addButton, Button removeButton) {
        this.owner = owner;
        this.matchOnSelectedButton = matchOnSelectedButton;
        this.addButton = addButton;
        this.removeButton = removeButton;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The current state of the button is read rather than assumed, so deselection turns the
        // controls off.
        boolean onSelected = matchOnSelectedButton.getSelection();
        addButton.setEnabled(onSelected);
        // Remove follows the choice only, so it is enabled even when no row of the table is
        // selected.
        removeButton.setEnabled(onSelected);
        owner.matchFieldsTable.setEnabled(onSelected);
    }
}
