package app.diff.view;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * The left tree becomes the view's primary one when it takes the focus.
 */
class LeftTreeFocusHandler extends FocusAdapter {
    final CompareView view;

    LeftTreeFocusHandler(CompareView view) {
        this.view = view;
    }

    @Override
    public void focusGained(FocusEvent e) {
        view.primaryView = view.leftView;
    }
}
