/*
 * Mouse listener that reacts only to double clicks and passes each one to the owning presenter's
 * compare call; other mouse events keep MouseAdapter's empty handlers.
 */
package app.compare2;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class CompareDoubleClickListener extends MouseAdapter {

    final ComparePresenter owner;
    CompareDoubleClickListener(ComparePresenter owner) {
        this.owner = owner;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        owner.compare();
    }
}
