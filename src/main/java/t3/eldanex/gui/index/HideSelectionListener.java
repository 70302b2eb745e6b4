package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Hides the selected index, or unhides it when it is hidden.
 */
class HideSelectionListener extends SelectionAdapter {
    final IndexManagerTab owner;

    HideSelectionListener(IndexManagerTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.onToggleHidden(owner.selectedIndex);
    }
}
