package app.utils.connman.events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of a connection manager, told each time the manager has written its saved
 * connections or opened one.
 */
public class ConnectionListeners {

    private final List<ConnectionListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(ConnectionListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ConnectionListener listener) {
        listeners.remove(listener);
    }

    /** Tells every listener that the saved connections changed. */
    public void fireChanged() {
        listeners.forEach(ConnectionListener::connectionsChanged);
    }
}
