/*
 * Mouse listener that passes each double click to the owning presenter's openSelection; single
 * clicks and other events are ignored.
 */
package app.compare2;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ItemDoubleClickListener extends MouseAdapter {

    final ComparePresenter owner;
    ItemDoubleClickListener(ComparePresenter owner) {
        this.owner = owner;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        owner.openSelection();
    }
}
