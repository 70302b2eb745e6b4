/*
 * Attaches and detaches the listeners that end a hover for a HoverTarget. A mouse-track listener
 * goes on the owner's control, and MouseEnter and MouseDown listeners go on its widget. The
 * registered flag pairs register with unregister.
 */
package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.widgets.Listener;

/**
 * Registering listeners for hover tracking
 */
class HoverHandler {

    final HoverTarget owner;

    MouseTrackListener mouseTracker;
    Listener exitListener;
    Listener deactivateListener;

    boolean registered;

    HoverHandler(HoverTarget owner) {
        this.owner = owner;

        this.mouseTracker = new HoverMouseTracker(this);
        // Both widget listeners dismiss the owner and set doit to false on the event, so entering
        // or clicking the widget ends the hover.
        this.exitListener = e -> {
            owner.dismiss();
            e.doit = false;
        };
        this.deactivateListener = e -> {
            owner.dismiss();
            e.doit = false;
        };

        this.registered = false;
    }

    public void register() {
        owner.control.addMouseTrackListener(mouseTracker);
        owner.widget.addListener(SWT.MouseEnter, exitListener);
        owner.widget.addListener(SWT.MouseDown, deactivateListener);
        this.registered = true;
    }

    /**
     * The flag makes unregister do nothing when register has not run or when unregister already
     * ran.
     */
    public void unregister() {
        if(registered){
            owner.control.removeMouseTrackListener(mouseTracker);
            owner.widget.removeListener(SWT.MouseEnter, exitListener);
            owner.widget.removeListener(SWT.MouseDown, deactivateListener);
            this.registered = false;
        }
    }
}
