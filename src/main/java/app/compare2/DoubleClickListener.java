/*
 * Mouse listener whose double click calls the owning presenter's configureSelected; other mouse
 * events do nothing.
 */
package app.compare2;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickListener extends MouseAdapter {

    final ComparePresenter owner;

    DoubleClickListener(ComparePresenter owner) {
        this.owner = owner;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        owner.configureSelected();
    }
}
