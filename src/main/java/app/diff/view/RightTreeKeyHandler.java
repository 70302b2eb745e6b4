package app.diff.view;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Moving through the right tree with the keyboard scrolls its rows: the marks between the trees
 * no longer point at them and are wiped.
 */
class RightTreeKeyHandler extends KeyAdapter {
    final CompareView view;

    RightTreeKeyHandler(CompareView view) {
        this.view = view;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        view.clearLines();
        view.lineLayer.redraw();
    }
}
