/*
 * On each click the Sparse checkbox's current state is copied into the panel's index model, and
 * only then does the panel's notifyChanged run, so the model always matches the box.
 */
package t3.eldanex.gui.index2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * Writes the Sparse box into the index being edited.
 */
class SparseSelectionListener extends SelectionAdapter {
    final IndexOptionsPanel panel;
    final Composite parent;

    SparseSelectionListener(IndexOptionsPanel panel, Composite parent) {
        this.panel = panel;
        this.parent = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.panel.indexModel.setSparse(this.panel.sparseButton.getSelection());
        this.panel.notifyChanged();
    }
}
