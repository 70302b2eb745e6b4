package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Each selection event moves the parent dialog's current selection down by one step.
 */
class ParentPanelSelectionAdapter extends SelectionAdapter {
    final FieldChooserDialog parentPanel;
    ParentPanelSelectionAdapter(final FieldChooserDialog chooserDialog) {
        parentPanel = chooserDialog;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        parentPanel.moveSelectedDown();
    }
}
