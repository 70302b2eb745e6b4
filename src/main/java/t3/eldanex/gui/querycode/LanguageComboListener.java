/*
 * Forwards a combo selection to the owning widget, which regenerates the code, saves or reverts
 * the choice and updates the button states.
 */
package t3.eldanex.gui.querycode;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class LanguageComboListener extends SelectionAdapter {
    final QueryCodeWidget owner;

    LanguageComboListener(QueryCodeWidget owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        owner.onLanguageChanged();
    }
}
