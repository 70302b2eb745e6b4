/*
 * Creates a tooltip popup from the owner's tooltip source when the mouse enters the control, and
 * disposes it when the mouse leaves.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Control;

import app.utils.gui.TooltipPopup;

class HoverTooltipListener extends MouseTrackAdapter {
    
	private TooltipPopup tooltip;
	final DataSelectors owner;
    final Control control;

    HoverTooltipListener(DataSelectors anOwner, Control aControl) {
    	owner = anOwner;
        control = aControl;
    }

    public void mouseEnter(MouseEvent aEvent) {
        tooltip = new TooltipPopup(control, owner.tooltipSource);
    }

    /**
     * A popup is disposed only if it is still showing; the field keeps its last reference, and
     * each enter creates a new popup.
     */
    public void mouseExit(MouseEvent aEvent) {
        if (tooltip != null && tooltip.isShowing())
            tooltip.dispose();
    }

}
