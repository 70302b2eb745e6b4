package app.utils.gui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;

/**
 * Shows the hover of the handler's target when the mouse rests on its control.
 */
class HoverMouseTracker extends MouseTrackAdapter {
    final HoverHandler handler;

    HoverMouseTracker(HoverHandler handler) {
        this.handler = handler;
    }

    @Override
    public void mouseHover(MouseEvent e) {
        handler.owner.show(e.x, e.y);
    }
}
