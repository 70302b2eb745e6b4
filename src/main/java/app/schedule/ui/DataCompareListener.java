/*
 * Radio-button listener that, on selection, switches the owning NewTaskDialog to the Data Compare
 * & Sync task type.
 */
package app.schedule.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DataCompareListener extends SelectionAdapter {
    final NewTaskDialog dialog;


    DataCompareListener(NewTaskDialog dialog) {
        this.dialog = dialog;
    }


    public void widgetSelected(SelectionEvent e) {
        dialog.selectDataCompare();
    }
}
