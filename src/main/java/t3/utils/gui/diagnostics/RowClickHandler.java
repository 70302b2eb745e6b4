/*
 * When a row's title label is clicked, marks the row's radio button selected and runs the action.
 * The action is called directly because setting a button's selection in code does not fire SWT
 * selection events.
 */
package t3.utils.gui.diagnostics;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class RowClickHandler extends MouseAdapter {
    final Runnable action;
    final SelectableRow row;

    RowClickHandler(SelectableRow row, Runnable action) {
        this.row = row;
        this.action = action;
    }

    @Override
    public void mouseDown(MouseEvent mouseevent) {
        row.checkbox.setSelection(true);
        action.run();
    }
}
