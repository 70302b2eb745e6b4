/*
 * Turns connection info into a short display string for user feedback.
 */
package t3.utils.connman.label;

import app.utils.connman.ConnectionInfo;

public interface Labeler {
    public String label(ConnectionInfo conn);
}
