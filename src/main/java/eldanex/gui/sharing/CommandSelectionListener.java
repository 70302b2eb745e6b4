/*
 * On selection, reveals the target location of the currently selected operation through
 * LocationRevealer. An empty selection or an operation without a target does nothing.
 */
package eldanex.gui.sharing;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

class CommandSelectionListener extends SelectionAdapter {

    final OperationsPane controller;

    CommandSelectionListener(final OperationsPane controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        controller.getSelectedOperation().ifPresent(operation -> {
            if (operation.getTarget() == null) {
                return;
            }
            try {
                t3.utils.widgets.LocationRevealer.forLocation(operation.getTarget()).run();
            } catch (final Exception ex) {
                // Failures are logged as warnings instead of propagating into the SWT event loop.
                Logger.warn(ex);
            }
        });
    }
}
