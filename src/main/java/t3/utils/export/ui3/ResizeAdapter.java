/*
 * Rechecks the connection panel's menu-button visibility whenever the probe label it listens to is
 * resized.
 */
package t3.utils.export.ui3;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

class ResizeAdapter extends ControlAdapter {
    final ConnectionPanel panel;

    ResizeAdapter(ConnectionPanel panel) {
        this.panel = panel;
    }

    @Override
    public void controlResized(ControlEvent e) {
        panel.updateMenuButton();
    }
}
