package t3.eldanex.gui.index2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Removes the selected weighted field, saves the weights into the index being edited, and
 * disables the remove button until another row is selected.
 */
class RemoveWeightSelectionListener extends SelectionAdapter {
    final TextIndexPanel panel;
    final ToolItem removeItem;
    final IndexEditState settings;

    RemoveWeightSelectionListener(TextIndexPanel panel, ToolItem removeItem, IndexEditState settings) {
        this.panel = panel;
        this.removeItem = removeItem;
        this.settings = settings;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.removeSelectedField();
        panel.save(settings.getChangeListener());
        panel.refreshFieldNames();
        removeItem.setEnabled(null != panel.getSelectedItem());
    }
}
