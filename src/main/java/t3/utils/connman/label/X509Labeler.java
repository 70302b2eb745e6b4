/*
 * Labels by the username passed through PemFiles.formatSubject, prefixed "[X.509] ".
 */
package t3.utils.connman.label;

import t3.utils.certs.PemFiles;
import app.utils.connman.ConnectionInfo;

public class X509Labeler implements Labeler {
    @Override
    public String label(ConnectionInfo conn) {
        return "[X.509] " + PemFiles.formatSubject(conn.getUsername());
    }
}
