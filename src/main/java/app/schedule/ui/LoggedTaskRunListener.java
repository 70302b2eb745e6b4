/*
 * Run-button listener that logs the action name and the editor's task type to Analytics with a
 * true flag, then starts the host's task editor.
 */
package app.schedule.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.analytics.Analytics;

class LoggedTaskRunListener extends SelectionAdapter {
    final String actionName;
    final TaskTabHost host;


    LoggedTaskRunListener(TaskTabHost host, String actionName) {
        this.host = host;
        this.actionName = actionName;
    }


    public void widgetSelected(SelectionEvent e) {
        // The true flag is what sets this entry apart from the close listener's entry, which
        // passes false.
        Analytics.INSTANCE.logRunTaskUnits(host.taskEditor.getTaskType().getType(), actionName, true);

        host.taskEditor.run();
    }
}
