/*
 * Keeps one lazily created shared instance that maps each SWT control to an event name and a
 * handler. dispatch calls the handlers registered under that name with an optional payload. A
 * listener's lifetime is tied to its control, because disposed controls are removed during
 * dispatch.
 */
package t3.utils.gui.diagnostics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Control;

public class ControlBroadcaster {
    private static ControlBroadcaster instance;

    /**
     * Keyed by control, so each control holds one event name and handler; registering the same
     * control again replaces its earlier pair.
     */
    Map listeners = new HashMap<>();

    ControlBroadcaster() {
    }

    public static ControlBroadcaster getInstance() {
        if (instance == null) {
            instance = new ControlBroadcaster();
        }
        return instance;
    }

    public void register(Control view, String eventName, Consumer handler) {
        listeners.put(view, new Pair(eventName, handler));
    }

    // Listeners whose control has been disposed are dropped while dispatching.
    public void dispatch(String eventName, Object payload) {
        Iterator iterator = listeners.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (((Control) entry.getKey()).isDisposed()) {
                iterator.remove();
                continue;
            }
            if (((Pair) entry.getValue()).getFirst() == eventName) {
                ((Consumer) ((Pair) entry.getValue()).getSecond()).accept(payload);
            }
        }
    }

    public void dispatch(String eventName) {
        dispatch(eventName, null);
    }
}
