/*
 * Disables the panel's custom path text field and file picker when the PATH radio option is
 * selected.
 */
package t3.utils.connman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PathOptionListener extends SelectionAdapter {

    final ToolPathPanel panel;

    PathOptionListener(ToolPathPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.setPathControlsEnabled(false);
    }
}
