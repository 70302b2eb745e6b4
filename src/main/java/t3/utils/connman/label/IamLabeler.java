/*
 * Default user-at-host label with an "[IAM] " prefix, e.g. "[IAM] admin @ localhost".
 */
package t3.utils.connman.label;

import app.utils.connman.ConnectionInfo;

public class IamLabeler implements Labeler {
    @Override
    public String label(ConnectionInfo conn) {
        return "[IAM] " + conn.getUsername() + " @ " + conn.getHost();
    }
}
