package t3.utils.keys;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

import t3.utils.fields.ShortcutTable;

/**
 * Key listeners that run the shortcuts of a {@link ShortcutTable}.
 */
public final class KeyListeners {

    private KeyListeners() {
    }

    /**
     * A listener that hands each pressed key to the table; a key that runs a shortcut is consumed,
     * so the control does not handle it as well.
     */
    public static KeyListener create(ShortcutTable shortcuts) {
        return new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (shortcuts.dispatchKey(e.keyCode, e.stateMask)) {
                    e.doit = false;
                }
            }
        };
    }

    /** Same as {@link #create(ShortcutTable)}. */
    public static KeyListener keyListener(ShortcutTable shortcuts) {
        return create(shortcuts);
    }
}
