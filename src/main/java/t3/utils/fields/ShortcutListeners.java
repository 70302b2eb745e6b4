package t3.utils.fields;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Control;

public class ShortcutListeners {

    /**
     * Dispatches the event to the given table via the individual handlers. If any handler consumes the event via
     * {@link ShortcutAction#run()} its consumption will be taken into account.
     */
    public static KeyListener keyListener(ShortcutTable table) {
        return KeyListener.keyPressedAdapter(e -> handleKey(e, table));
    }

    /**
     * Dispatches the event to the given table via the individual handlers. If any handler consumes the event via
     * {@link ShortcutAction#run()} its consumption will be taken into account.
     */
    public static VerifyKeyListener verifyKeyListener(ShortcutTable table) {
        return e -> handleKey(e, table);
    }

    /**
     * Prevents the traversal of focus between elements for key events.
     * This should be generally be attached to any component that is registered with a {@link ShortcutTable} for key
     * handling because it would interfere with it.
     */
    public static TraverseListener traverseListener(ShortcutTable table) {
        return e -> {
            // Skips events that are already cancelled. The null element means binding conditions
            // are evaluated with null.
            if (e.doit && table.hasShortcut(e.keyCode, e.stateMask)) {
                // the binder handles this event, so no traversal must happen
                e.doit = false;
            }
        };
    }

    /**
     * Attaches the default listeners to the given control.
     */
    public static void attach(Control control, ShortcutTable table) {
        control.addKeyListener(keyListener(table));
        control.addTraverseListener(traverseListener(table));
    }


    /**
     * Attaches the default listeners to the given text.
     */
    public static void attach(StyledText text, ShortcutTable table) {
        // A verify key listener is used here because setting doit to false on it stops a consumed
        // key from being inserted into the text.
        text.addVerifyKeyListener(verifyKeyListener(table));
        text.addTraverseListener(traverseListener(table));
    }

    private static void handleKey(KeyEvent e, ShortcutTable table) {
        // Checking doit first keeps an event consumed by an earlier listener from being dispatched
        // again. Only a true result from the action cancels the event.
        if (e.doit && table.dispatch(e.keyCode, e.stateMask, null)) {
            e.doit = false;
        }
    }

}
