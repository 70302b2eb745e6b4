/*
 * On selection, calls setEnabledState(true) on the incremental execution dialog it was built with.
 * DisableOptionListener does the same with false.
 */
package t3.utils.export.incremental;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EnableOptionListener extends SelectionAdapter {
    final IncrementalExecutionDialog panel;

    EnableOptionListener(IncrementalExecutionDialog panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.setEnabledState(true);

    }
}
