package app.utils.gui;

import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;

/**
 * Builds the field's context menu afresh each time it is asked for, so the entries' enabled
 * states match the moment.
 */
class MenuDetectHandler implements MenuDetectListener {
    final ClipboardTextField owner;

    MenuDetectHandler(ClipboardTextField owner) {
        this.owner = owner;
    }

    @Override
    public void menuDetected(MenuDetectEvent e) {
        owner.rebuildMenu();
    }
}
