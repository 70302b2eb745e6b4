/*
 * Maps each kind of shared connection-tree resource to four things: a JSON type tag, a factory
 * that builds the resource, a tree icon and a user-facing description. fromJsonString turns a
 * stored tag back into a constant, and callers then take its factory from getConstructor.
 */
package app.sharing;

import java.util.Arrays;

import t3.eldanex.gui.history.AbstractHistoryItem;
import app.task.AbstractTask;
import app.utils.connman.ConnectionInfoBase;
import t3.utils.gui.images.IconName;

public enum ConnectionType implements AccountKey {
    MONGODB_CONNECTION("mongodb_connection", ConnectionInfoBase::createResource, IconName.OpenConnectionsTreeConnection, "connection"),
    SQL_CONNECTION("sql_connection", ConnectionInfoBase::createResource, IconName.OpenConnectionsTreeSQLConnection, "SQL connection"),
    BOOKMARK("bookmark", AbstractHistoryItem::createResource, IconName.Bookmark, "query"),
    TASK("task", AbstractTask::fromXml, IconName.Tasks, "task"),
    /**
     * Fallback for unrecognised tags. Its factory always returns null and its icon is null, so
     * callers must expect both.
     */
    UNKNOWN("unknown", (jsonValue, window) -> null, null, "");

    private final String jsonType;
    private final String typeDescription;
    private final IconName icon;
    private final NodeFactory constructor;

    ConnectionType(String jsonType,
                   NodeFactory constructor,
                   IconName icon,
                   String typeDescription) {
        this.jsonType = jsonType;
        this.constructor = constructor;
        this.icon = icon;
        this.typeDescription = typeDescription;
    }

    public String getJsonType() {
        return jsonType;
    }

    @Override
    public IconName getIcon() {
        return icon;
    }

    @Override
    public String getDescription() {
        return typeDescription;
    }

    public NodeFactory getConstructor() {
        return constructor;
    }

    /**
     * Scans the constants in declaration order and returns the first whose tag equals the string.
     * A null or unmatched string returns UNKNOWN, because no non-null tag equals it.
     */
    public static ConnectionType fromJsonString(String typeString) {
        return Arrays.stream(values())
                .filter(type -> type.getJsonType().equals(typeString))
                .findFirst()
                .orElse(UNKNOWN);
    }
}
