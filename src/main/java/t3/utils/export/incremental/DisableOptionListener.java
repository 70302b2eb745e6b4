/*
 * On selection, calls setEnabledState(false) on the incremental execution dialog it was built
 * with. EnableOptionListener does the same with true.
 */
package t3.utils.export.incremental;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DisableOptionListener extends SelectionAdapter {
    final IncrementalExecutionDialog panel;

    DisableOptionListener(IncrementalExecutionDialog panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.setEnabledState(false);
    }
}
