/*
 * Forwards each SWT hover event's widget-relative x and y to the HoverTextBox it was built for.
 */
package t3.utils.n.ascii;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;

class HoverTrackListener extends MouseTrackAdapter {

    final HoverTextBox w;

    HoverTrackListener(HoverTextBox w) {
        this.w = w;
    }

    @Override
    public void mouseHover(MouseEvent e) {
        w.showPopupAt(e.x, e.y);
    }
}
