/*
 * Holds the connection entries read from an imported XML file and converts them, one by one
 * through MConnection.toConnectionInfo, into the application's connection objects; a null list is
 * treated as no connections and yields an empty list.
 */
package app.utils.connman;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import app.utils.ScriptHost;

/**
 * For deserialization of an array of connections.
 */
class ArrayOfMConnection implements Serializable, ScriptHost {

    public List<MConnection> connections;

    private ArrayOfMConnection() {
    }

    List<ConnectionInfoBase> getConnections() {
        if (connections != null) {
            return connections.stream().map(MConnection::toConnectionInfo).collect(Collectors.toList());
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public String toString() {
        return String.valueOf(connections);
    }
}
