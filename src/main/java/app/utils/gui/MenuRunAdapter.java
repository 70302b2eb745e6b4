package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the action of a context menu item of a {@link ClipboardTextField}.
 */
class MenuRunAdapter extends SelectionAdapter {
    final ClipboardTextField owner;
    final Runnable action;

    MenuRunAdapter(ClipboardTextField owner, Runnable action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        action.run();
    }
}
