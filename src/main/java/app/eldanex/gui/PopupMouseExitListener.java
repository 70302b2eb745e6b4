package app.eldanex.gui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

class PopupMouseExitListener extends MouseTrackAdapter {
    
	final InfoPopup popupPanel;

    PopupMouseExitListener(InfoPopup aPanel) {
    	popupPanel = aPanel;
    }

    /**
     * Mouse events arrive on the UI thread, so Display.getCurrent() is non-null. asyncExec delays
     * disposal until the current event is done.
     */
    public void mouseExit(MouseEvent evt) {
        // only close when the cursor is over none of the popup's own controls:
        
        Control ctrl = Display.getCurrent().getCursorControl();

        // Moving between the shell, title and link also fires exit events.
        if (ctrl != popupPanel.shell && ctrl != popupPanel.titleLabel && ctrl != popupPanel.linkLabel) {

            // close the popup asynchronously
            Display.getCurrent().asyncExec(() -> popupPanel.dispose());
        }
    }

}
