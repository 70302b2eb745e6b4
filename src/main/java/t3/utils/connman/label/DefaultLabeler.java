/*
 * Labels a connection as user and host, e.g. "admin @ localhost".
 */
package t3.utils.connman.label;

import app.utils.connman.ConnectionInfo;

public class DefaultLabeler implements Labeler {
    @Override
    public String label(ConnectionInfo conn) {
        return conn.getUsername() + " @ " + conn.getHost();
    }
}
