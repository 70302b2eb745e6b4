package app.eldanex.gui;

/**
 * The owner of the main window's connection entries (the connection manager, the connect dialog,
 * the saved and recent connections): the connection tree, through which the entries reach the
 * window.
 */
class ConnectionListOwner {

	final ConnectionTree panel;

	ConnectionListOwner(ConnectionTree panel) {
		this.panel = panel;
	}
}
