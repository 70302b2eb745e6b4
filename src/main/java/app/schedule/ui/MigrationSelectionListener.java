package app.schedule.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MigrationSelectionListener extends SelectionAdapter {
    final NewTaskDialog dialog;

    MigrationSelectionListener(NewTaskDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Selecting the migration radio sets the dialog's type to the migration chosen in its combo.
     */
    public void widgetSelected(SelectionEvent e) {
        dialog.selectMigration((TaskType) dialog.migrationCombo.getSelectedValue());
    }
}
