/*
 * Labels by username alone with an "[LDAP] " prefix; the host is omitted.
 */
package t3.utils.connman.label;

import app.utils.connman.ConnectionInfo;

public class LdapLabeler implements Labeler {
    @Override
    public String label(ConnectionInfo conn) {
        return "[LDAP] " + conn.getUsername();
    }
}
