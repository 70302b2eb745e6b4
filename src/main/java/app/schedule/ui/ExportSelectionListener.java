package app.schedule.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportSelectionListener extends SelectionAdapter {
    final NewTaskDialog dialog;

    ExportSelectionListener(NewTaskDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Selecting the Export radio sets the dialog's type to EXPORT.
     */
    public void widgetSelected(SelectionEvent e) {
        dialog.selectExport();
    }
}
