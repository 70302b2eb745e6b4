package app.utils.connman;

/**
 * The replica set panel's Discover button: connects to the members entered so far, as the Test
 * Connection button does, and replaces them with the members and replica set name that the server
 * reports.
 */
class DiscoverMembersListener extends TestConnectionListener {

    DiscoverMembersListener(ConnectionDialog dialog) {
        super(dialog);
    }

    @Override
    String getTitle() {
        return "Discover Members";
    }

    @Override
    void onConnected(Connection2 config, OpenConnection connection, int databaseCount) {
        dialog.setMembersFrom(connection);
        dialog.setServerFrom(connection);
    }
}
