/*
 * Toolbar selection handler that starts editing of the selected source field in the editor.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolbarActionListener extends SelectionAdapter {
    final ReschemaEditor host;

    ToolbarActionListener(ReschemaEditor host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        host.editSourceField();
    }
}
