/*
 * Mouse listener that reloads the index names of its IndexHintComposite on every mouse-down, so
 * the combo's items are fetched again from the supplier.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class IndexNameMouseAdapter extends MouseAdapter {
    final IndexHintComposite owner;

    IndexNameMouseAdapter(IndexHintComposite owner) {
        this.owner = owner;
    }

    @Override
    public void mouseDown(MouseEvent e) {
        owner.refreshIndexNames();
    }
}
