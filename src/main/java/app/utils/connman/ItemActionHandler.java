package app.utils.connman;

import org.eclipse.swt.widgets.Shell;


/**
 * Action for connections where isSupported returns true. Subclasses override configure and
 * describe as needed.
 */
public abstract class ItemActionHandler {
	
	/**
	 * @param c the connection
	 * @return true if this handler applies to the given connection, false otherwise
	 */
	public abstract boolean isSupported(Connection2 c);

	/**
	 * Does nothing by default.
	 * @param s the shell
	 * @param c the connection
	 */
	public void configure(Shell s, Connection2 c) {}
	
	/**
	 * @param c the connection
	 * @return the message describing this action with respect to the connection;
	 * null by default
	 */
	public String describe(Connection2 c) {
		return null;
	}
	
}
