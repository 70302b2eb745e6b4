package t3.eldanex.gui.welcome;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

/** Listener making browser visible as soon as Web tab container is resized. */
class ShowOnResizeListener extends ControlAdapter {

    final WelcomeTabWeb tab;

    ShowOnResizeListener(WelcomeTabWeb tab) {
        this.tab = tab;
    }

    @Override
    public void controlResized(ControlEvent e) {
        // Runs on every resize, so the browser is shown again however often the container changes
        // size.
        tab.browser.setVisible(true);
    }
}
