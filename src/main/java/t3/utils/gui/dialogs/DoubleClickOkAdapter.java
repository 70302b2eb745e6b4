/*
 * Mouse listener that confirms the given SelectionDialog on a double-click by calling its
 * okPressed.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickOkAdapter extends MouseAdapter {
    final SelectionDialog dialog;
    DoubleClickOkAdapter(final SelectionDialog x) {
        dialog = x;
    }

    @Override
    public void mouseDoubleClick(final MouseEvent e) {
        dialog.okPressed();
    }
}
