/*
 * Labels by host alone, prefixed "[OIDC] "; the username is not shown.
 */
package t3.utils.connman.label;

import app.utils.connman.ConnectionInfo;

public class OidcLabeler implements Labeler {
    @Override
    public String label(ConnectionInfo conn) {
        return "[OIDC] " + conn.getHost();
    }
}
