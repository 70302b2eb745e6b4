/*
 * Selection listener that asks the owning tree's application window to open a task of type
 * MIGRATION_TO_SQL, ignoring the event details.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.schedule.ui.TaskType;

class MigrationSelectionListener extends SelectionAdapter {
    MigrationSelectionListener(ConnectionTree owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.openTask(TaskType.MIGRATION_TO_SQL);
    }

    final ConnectionTree owner;
}
