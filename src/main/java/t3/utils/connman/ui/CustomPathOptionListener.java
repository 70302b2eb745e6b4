/*
 * Enables the panel's path text field and file picker when the custom executable radio option is
 * selected.
 */
package t3.utils.connman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CustomPathOptionListener extends SelectionAdapter {

    final ToolPathPanel panel;

    CustomPathOptionListener(ToolPathPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.setPathControlsEnabled(true);
    }
}
