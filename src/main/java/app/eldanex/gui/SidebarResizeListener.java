/*
 * Control listener that refreshes the collection tutorial singleton when the watched control moves
 * or is resized, passing false for moves and true for resizes.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;

import t3.eldanex.gui.tour.CollectionTutorial;

class SidebarResizeListener implements ControlListener {
    final CollectionTab owner;

    SidebarResizeListener(CollectionTab owner) {
        this.owner = owner;
    }

    public void controlMoved(ControlEvent e) {
        CollectionTutorial.getInstance().refresh(false);
    }

    public void controlResized(ControlEvent e) {
        CollectionTutorial.getInstance().refresh(true);
    }

}
