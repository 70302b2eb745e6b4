/*
 * Close-button listener that logs the action name and the editor's task type to Analytics with a
 * false flag, then closes the host's task editor.
 */
package app.schedule.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.analytics.Analytics;

class LoggedTaskCloseListener extends SelectionAdapter {
    final String actionName;
    final TaskTabHost host;


    LoggedTaskCloseListener(TaskTabHost host, String actionName) {
        this.host = host;
        this.actionName = actionName;
    }


    public void widgetSelected(SelectionEvent e) {
        // The task type is read from the editor before close() runs.
        Analytics.INSTANCE.logRunTaskUnits(host.taskEditor.getTaskType().getType(), actionName, false);

        host.taskEditor.close();
    }
}
