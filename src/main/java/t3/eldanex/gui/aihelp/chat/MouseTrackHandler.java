package t3.eldanex.gui.aihelp.chat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Control;

/**
 * Shows the text cursor over an answer's code while the mouse is on it.
 */
class MouseTrackHandler extends MouseTrackAdapter {
    final ChatPanel owner;

    MouseTrackHandler(ChatPanel owner) {
        this.owner = owner;
    }

    @Override
    public void mouseEnter(MouseEvent e) {
        ((Control) e.widget).setCursor(owner.getDisplay().getSystemCursor(SWT.CURSOR_IBEAM));
    }

    @Override
    public void mouseExit(MouseEvent e) {
        ((Control) e.widget).setCursor(null);
    }
}
