package t3.utils.gui.collectionview.prefs;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Closes the connectivity failure banner when its close image is pressed.
 */
class CloseErrorListener extends MouseAdapter {
    final ProxySettingsPage owner;

    CloseErrorListener(ProxySettingsPage owner) {
        this.owner = owner;
    }

    @Override
    public void mouseDown(MouseEvent e) {
        owner.setErrorVisible(false);
    }
}
