package app.utils.connman;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Wrapping note under the custom proxy fields. Without a width hint it wraps at the width of the
 * proxy tab, so the long note does not widen the dialog.
 */
class ProxyNoteLabel extends Label {

    final ConnectionDialog dialog;

    ProxyNoteLabel(ConnectionDialog dialog, Composite parent, int style) {
        super(parent, style);
        this.dialog = dialog;
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        if (wHint == SWT.DEFAULT) {
            int width = getParent().getClientArea().width;
            if (width > 0) {
                wHint = width;
            }
        }
        return super.computeSize(wHint, hHint, changed);
    }

    @Override
    protected void checkSubclass() {
        // Label is subclassed to wrap its text; SWT allows that once this check is lifted.
    }
}
