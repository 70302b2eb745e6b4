/*
 * Gives an empty label, so only LabelFormatter's SSL or SSH prefixes remain.
 */
package t3.utils.connman.label;

import app.utils.connman.ConnectionInfo;

public class NoneLabeler implements Labeler {
    @Override
    public String label(ConnectionInfo conn) {
        return "";
    }
}
