/*
 * Selection listener that resets the host's task editor, reading TaskTabHost.taskEditor again at
 * each event.
 */
package app.schedule.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetSelectionListener extends SelectionAdapter {
    final TaskTabHost host;


    ResetSelectionListener(TaskTabHost host) {
        this.host = host;
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
        host.taskEditor.reset();
    }
}
