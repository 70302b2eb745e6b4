package app.diff.view;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * The left tree becomes the view's primary one when it takes the focus.
 */
class FocusHandler extends FocusAdapter {
    final CompareView view;

    FocusHandler(CompareView view) {
        this.view = view;
    }

    @Override
    public void focusGained(FocusEvent e) {
        view.primaryView = view.leftView;
    }
}
