/*
 * Save-button listener that calls saveTask on the host's task editor.
 */
package app.schedule.ui;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveTaskListener extends SelectionAdapter {
    final TaskTabHost host;


    SaveTaskListener(TaskTabHost host) {
        this.host = host;
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
        // The second argument is true only when the task already has a non-empty name; the third
        // is passed as null.
        host.taskEditor.saveTask(true, StringUtils.isNotEmpty(host.taskEditor.getTaskName()), null);
    }
}
