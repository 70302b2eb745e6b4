package t3.eldanex.gui.welcome;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

/** 
 * Listener hiding the browser when the container is resized.
 */
class HideOnResizeListener extends ControlAdapter {

    final WelcomeTabWeb tab;

    HideOnResizeListener(WelcomeTabWeb tab) {
        this.tab = tab;
    }

    @Override
    public void controlResized(ControlEvent e) {
        // Hides the browser on every resize of the container it is attached to, until something
        // makes it visible again.
        tab.browser.setVisible(false);
    }
}
