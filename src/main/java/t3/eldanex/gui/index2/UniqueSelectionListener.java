/*
 * On each click the model takes the Unique button's current state, so the model follows the box;
 * notifyChanged runs only after the model is set.
 */
package t3.eldanex.gui.index2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Writes the Unique box into the index being edited.
 */
class UniqueSelectionListener extends SelectionAdapter {
    final IndexOptionsPanel panel;

    UniqueSelectionListener(IndexOptionsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.panel.indexModel.setUnique(this.panel.uniqueButton.getSelection());
        this.panel.notifyChanged();
    }
}
