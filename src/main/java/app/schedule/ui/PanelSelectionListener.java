package app.schedule.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PanelSelectionListener extends SelectionAdapter {
    final TaskContextMenu holder;


    PanelSelectionListener(TaskContextMenu holder) {
        this.holder = holder;
    }


    /**
     * Any selection reloads the holder's tasks view.
     */
    public void widgetSelected(SelectionEvent e) {
        holder.tasksView.refresh();
    }
}
