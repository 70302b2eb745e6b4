/*
 * Click handler that forwards any selection of its widget to the editor's source-field editing.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolbarClickListener extends SelectionAdapter {
    final ReschemaEditor host;

    ToolbarClickListener(ReschemaEditor host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        host.editSourceField();
    }
}
