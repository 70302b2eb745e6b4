/*
 * Binds one key stroke to one shortcut command when a menu item is selected, then redraws that
 * command's row in the shortcuts tree.
 */
package t3.utils.gui.collectionview.prefs;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.fields.CommandId;
import t3.utils.fields.KeyStroke;

class BindKeyStrokeListener extends SelectionAdapter {
    final ShortcutsEditor owner;

    final TreeViewer viewer;
    final KeyStroke keyStroke;
    final Object item;

    BindKeyStrokeListener(ShortcutsEditor owner, Object item, KeyStroke keyStroke, TreeViewer viewer) {
        this.owner = owner;
        this.item = item;
        this.keyStroke = keyStroke;
        this.viewer = viewer;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The item must be a CommandId, or the cast throws. The binding goes into the editor's
        // shared bindings, and only this item's row is refreshed.
        owner.bindings.bind((CommandId) item, keyStroke);
        viewer.refresh(item);
    }
}
