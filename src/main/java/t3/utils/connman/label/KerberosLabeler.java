/*
 * Labels by username alone, prefixed "[Kerberos] "; the host is left out.
 */
package t3.utils.connman.label;

import app.utils.connman.ConnectionInfo;

public class KerberosLabeler implements Labeler {
    @Override
    public String label(ConnectionInfo conn) {
        return "[Kerberos] " + conn.getUsername();
    }
}
