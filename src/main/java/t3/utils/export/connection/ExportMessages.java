package t3.utils.export.connection;

/**
 * Titles and texts of the errors shown when a migration's saved connection is missing or fails to
 * connect; type names the connection's role, e.g. "target SQL".
 */
public final class ExportMessages {

    private ExportMessages() {
    }

    public static String getNoConnectionTitle(String type) {
        return "Missing " + type + " connection";
    }

    public static String getNoConnectionMessage(String type) {
        return "The " + type + " connection saved with this migration no longer exists. Please choose another "
                + type + " connection.";
    }

    public static String getConnectErrorTitle(String type) {
        return "Cannot connect to " + type + " connection";
    }

    public static String getConnectErrorMessage(String type) {
        return "Connecting to the " + type + " connection saved with this migration failed. Please check the "
                + "connection or choose another one.";
    }
}
