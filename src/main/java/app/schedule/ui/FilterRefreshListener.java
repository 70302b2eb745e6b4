/*
 * Selection listener that asks the owning ScheduleEditorDialog to recompute its preview each time
 * the watched widget is selected.
 */
package app.schedule.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FilterRefreshListener extends SelectionAdapter {
    final ScheduleEditorDialog panel;


    FilterRefreshListener(ScheduleEditorDialog panel) {
        this.panel = panel;
    }


    public void widgetSelected(SelectionEvent e) {
        panel.refreshPreview();
    }
}
