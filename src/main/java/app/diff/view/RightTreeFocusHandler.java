package app.diff.view;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * The right tree becomes the view's primary one when it takes the focus.
 */
class RightTreeFocusHandler extends FocusAdapter {
    final CompareView view;

    RightTreeFocusHandler(CompareView view) {
        this.view = view;
    }

    @Override
    public void focusGained(FocusEvent e) {
        view.primaryView = view.rightView;
    }
}
