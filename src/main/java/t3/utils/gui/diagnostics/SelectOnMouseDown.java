/*
 * Mouse handler that, on any button press, ticks the host row's checkbox and then runs the given
 * action.
 */
package t3.utils.gui.diagnostics;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.jetbrains.annotations.NotNull;

class SelectOnMouseDown extends MouseAdapter {

    @NotNull final Runnable action;
    @NotNull final SelectableRow host;

    SelectOnMouseDown(@NotNull SelectableRow host, @NotNull Runnable action) {
        this.host = host;
        this.action = action;
    }

    /**
     * Ticks the checkbox first, so the action sees it selected.
     */
    public void mouseDown(MouseEvent e) {
        host.checkbox.setSelection(true);
        action.run();
    }
}
