package app.utils.connman;

/**
 * Told when an open connection it listens to is closed (see {@link Connection3#addListener}).
 */
@FunctionalInterface
public interface ConnectionListener {

    void onConnectionEvent(Connection3 connection);
}
