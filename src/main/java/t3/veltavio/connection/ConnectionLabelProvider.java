/*
 * Builds display labels for an SqlConnectionInfo by answering each SqlFormatVisitor callback with
 * a string. Every label except the host label is "username @ address" for the first server in the
 * list. The host label uses the service name in place of the username. Both forms give an empty
 * string when the server list is null or empty, and later servers are ignored.
 */
package t3.veltavio.connection;

import java.util.List;

import convert.veltavio.SqlFormatVisitor;
import app.utils.connman.model.ServerDescription;

class ConnectionLabelProvider implements SqlFormatVisitor {

    final SqlConnectionInfo connection;

    ConnectionLabelProvider(SqlConnectionInfo c) {
        connection = c;
    }

    private String buildTitle() {
        List<ServerDescription> s = connection.getServers();
        if (s == null || s.isEmpty()) {
            return "";
        }
        return String.format("%s @ %s", connection.getUsername(), s.get(0).getAddress());
    }

    @Override
    public Object visitPrimary() {
        return getPrimaryLabel();
    }

    @Override
    public Object visitSecondary() {
        return getSecondaryLabel();
    }

    @Override
    public Object visitHost() {
        return getHostLabel();
    }

    @Override
    public Object visitDatabase() {
        return getDatabaseLabel();
    }

    @Override
    public Object visitRole() {
        return getRoleLabel();
    }


    public String getPrimaryLabel() {
        return buildTitle();
    }

    public String getSecondaryLabel() {
        return buildTitle();
    }


    public String getHostLabel() {
        List<ServerDescription> s = connection.getServers();
        if (s == null || s.isEmpty()) {
            return "";
        }
        // Same shape as buildTitle but with the service name, e.g. service "orcl" and user "sa"
        // give "orcl @ <address>" here and "sa @ <address>" elsewhere.
        return String.format("%s @ %s", connection.getServiceName(), s.get(0).getAddress());
    }

    public String getDatabaseLabel() {
        return buildTitle();
    }


    public String getRoleLabel() {
        return buildTitle();
    }

    public String getUserLabel() {
        return buildTitle();

    }

    @Override
    public Object visitUser() {
        return getUserLabel();
    }
}
