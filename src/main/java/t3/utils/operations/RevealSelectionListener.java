/*
 * Opens the selected operation's location in the platform file manager through LocationRevealer
 * when the reveal item is clicked.
 */
package t3.utils.operations;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.utils.widgets.LocationRevealer;

class RevealSelectionListener extends SelectionAdapter {

    final AppWindow appWindow;
    final OperationsPanel operationsPanel;

    RevealSelectionListener(OperationsPanel operationsPanel, AppWindow appWindow) {
        super();
        this.operationsPanel = operationsPanel;
        this.appWindow = appWindow;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        // Reveal output in file manager / explorer
        appWindow.getSelectedOperation().ifPresent(operation -> {
            // Operations without a location are ignored, matching the updater that keeps reveal
            // disabled for them.
            if(operation.getLocation() != null) {
                try {
                    LocationRevealer.forLocation(operation.getLocation()).run();
                } catch(Exception e) {
                   // A failure to reveal is logged as a warning instead of propagating into the
                   // SWT event loop.
                   Logger.warn(e);
                }
            }
        });
    }
}
