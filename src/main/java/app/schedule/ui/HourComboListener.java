/*
 * Selection listener for a combo paired with a number text field: it clears values above 23 when
 * the second entry is picked, refreshes the preview, and disables Save when the pair is
 * incomplete.
 */
package app.schedule.ui;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.SwtUtils;

class HourComboListener extends SelectionAdapter {
    final Combo combo;
    final Text text;
    final ScheduleEditorDialog panel;


    HourComboListener(ScheduleEditorDialog panel, Combo combo, Text text) {
        this.panel = panel;
        this.combo = combo;
        this.text = text;
    }


    public void widgetSelected(SelectionEvent e) {
        // Index 1 caps the text at 23: "30" is cleared while "12" is kept; non-numeric text throws
        // NumberFormatException and is left unchanged.
        if (combo.getSelectionIndex() == 1) {
            try {
                if (Integer.valueOf(text.getText()).intValue() > 23)
                    text.setText("");
            } catch (NumberFormatException localNumberFormatException) {
            }
        }
        panel.refreshPreview();
        // Save is disabled when the text is empty (including text just cleared above) or when
        // nothing is selected in the combo.
        if (((StringUtils.isEmpty(text.getText())) || (combo.getSelectionIndex() == -1)) && (!SwtUtils.isDisposed(panel.saveButton)))
            panel.saveButton.setEnabled(false);
    }
}
