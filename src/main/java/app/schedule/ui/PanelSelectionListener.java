/*
 * Links a TaskContextMenu entry to its page: the listener keeps the menu and, when fired, calls
 * scheduleTasks on the menu's page field.
 */
package app.schedule.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PanelSelectionListener extends SelectionAdapter {
    final TaskContextMenu holder;


    PanelSelectionListener(TaskContextMenu holder) {
        this.holder = holder;
    }


    /**
     * Any selection schedules the holder page's selected tasks.
     */
    public void widgetSelected(SelectionEvent e) {
        holder.page.scheduleTasks();
    }
}
