package app.utils.connman.events;

/**
 * Told when the saved connections of a connection manager change (one is added, edited or
 * removed) or one of them is opened, so that the views listing them load them again.
 */
@FunctionalInterface
public interface ConnectionListener {

    void connectionsChanged();
}
