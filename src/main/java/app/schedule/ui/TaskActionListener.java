/*
 * Selection listener that runs performTaskAction on the host's current task editor each time its
 * widget is selected.
 */
package app.schedule.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TaskActionListener extends SelectionAdapter {
    final TaskTabHost host;


    TaskActionListener(TaskTabHost host) {
        this.host = host;
    }


    public void widgetSelected(SelectionEvent e) {
        host.taskEditor.performTaskAction();
    }
}
