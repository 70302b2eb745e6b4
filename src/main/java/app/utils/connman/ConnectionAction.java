package app.utils.connman;

/**
 * Where the user opened a connection from: the connection manager, the own resources of the
 * sharing tree, or the menu of recent connections.
 */
public enum ConnectionAction {
	CONNECT,
	MY_RESOURCES,
	RECENT_CONNECTION
}
