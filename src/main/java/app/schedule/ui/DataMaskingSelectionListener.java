package app.schedule.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DataMaskingSelectionListener extends SelectionAdapter {
    final NewTaskDialog dialog;

    DataMaskingSelectionListener(NewTaskDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Selecting the Data Masking radio sets the dialog's type to DATA_MASKING.
     */
    public void widgetSelected(SelectionEvent e) {
        dialog.selectDataMasking();
    }
}
