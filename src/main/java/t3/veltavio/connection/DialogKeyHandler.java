/*
 * Forwards key presses from the custom options table to a ShortcutTable and cancels the event once
 * a shortcut has handled it.
 */
package t3.veltavio.connection;

import org.eclipse.swt.events.KeyEvent;

import t3.utils.fields.ShortcutTable;
import app.utils.pagedtable.TableEventListener;

class DialogKeyHandler implements TableEventListener {
    final ShortcutTable keyHandler;
    final SqlConnectionDialog dialog;

    DialogKeyHandler(SqlConnectionDialog d,ShortcutTable k){ dialog = d; keyHandler = k;}

        @Override
        public void keyPressed(KeyEvent event) {
        // Events already vetoed by another listener are not dispatched. Clearing doit stops SWT's
        // default handling of a consumed key.
        if (event.doit && keyHandler.dispatchKey(event.keyCode, event.stateMask)) {
            event.doit =false;
        }
    }



}
