/*
 * Modify listener for a schedule text field: once a recurrence is chosen, each edit refreshes the
 * dialog preview and disables Save if the field became empty.
 */
package app.schedule.ui;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.SwtUtils;

class FilterTextListener implements ModifyListener {
    final Text text;
    final ScheduleEditorDialog panel;


    FilterTextListener(ScheduleEditorDialog panel, Text text) {
        this.panel = panel;
        this.text = text;
    }


    public void modifyText(ModifyEvent e) {
        // With no recurrence selected (index -1) edits do nothing, so neither the preview nor the
        // Save state changes.
        if (panel.recurrenceCombo.getSelectionIndex() != -1) {
            panel.refreshPreview();
            if ((StringUtils.isEmpty(text.getText())) && (!SwtUtils.isDisposed(panel.saveButton)))
                panel.saveButton.setEnabled(false);
        }

    }
}
