/*
 * On each click the model takes the button's current state, so the model always follows the box;
 * notifyChanged runs only after the model is set.
 */
package t3.eldanex.gui.index2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Writes the Hidden box into the index being edited.
 */
class HiddenSelectionListener extends SelectionAdapter {
    final IndexOptionsPanel panel;

    HiddenSelectionListener(IndexOptionsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.panel.indexModel.setHidden(this.panel.hiddenButton.getSelection());
        this.panel.notifyChanged();
    }
}
