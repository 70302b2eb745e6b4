/*
 * Adapts a collection reference to the export-target interface. A null connection id means no
 * target is chosen. The text getters then return null, except that the display name is empty and
 * the alias becomes a placeholder message. With an id set, they return the reference's database,
 * collection and display path, and the alias is null. The target name and both styled names look
 * the connection up in the ConnectionManager singleton on every call, so they follow connections
 * that are added or removed later.
 */
package t3.eldanex.gui.reschema;

import java.util.UUID;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import t3.utils.export.ExportTarget;

class ExportTargetInfo implements ExportTarget
{
    final CollectionRef target;

    ExportTargetInfo(CollectionRef target)
    {
        this.target = target;
    }

    public UUID getConnectionId()
    {
        return target.connectionId;
    }

    @Override
    public String getTargetName()
    {
        if (target.connectionId == null) {
            return null;
        }

        Connection2 connection = ConnectionManager.getInstance().getConnection(target.connectionId);
        // A stored id whose connection is no longer registered still yields a readable label
        // instead of null.
        if (connection == null) {
            return "Connection not available";
        }
        else {
            return connection.getName();
        }
    }

    @Override
    public String getDisplayName()
    {
        if (target.connectionId == null) {
            return "";
        }
        else {
            return target.getDisplayPath();
        }
    }

    @Override
    public String getDatabaseName()
    {
        if (target.connectionId == null) {
            return null;
        }
        else {
            return target.database;
        }
    }

    @Override
    public String getCollectionName()
    {
        if (target.connectionId == null) {
            return null;
        }
        else {
            return target.collection;
        }
    }

    @Override
    public String getAliasName()
    {
        if (target.connectionId == null) {
            return "No target selected";
        }
        else {
            return null;
        }
    }

    @Override
    public String getStyledDatabaseName()
    {
        return getDatabaseLabel(ConnectionManager.getInstance().getConnection(target.connectionId));
    }

    @Override
    public String getStyledCollectionName()
    {
        return getFullLabel(ConnectionManager.getInstance().getConnection(target.connectionId));
    }
}
