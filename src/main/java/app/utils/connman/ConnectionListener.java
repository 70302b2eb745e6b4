package app.utils.connman;

/**
 * Told when an open connection it listens to is closed (see {@link OpenConnection#addListener}).
 */
@FunctionalInterface
public interface ConnectionListener {

    void onConnectionEvent(OpenConnection connection);
}
