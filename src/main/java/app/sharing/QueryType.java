/*
 * Maps each stored query-resource kind to four things: a type string, a factory from a Map and an
 * AtomicBoolean to a ResourceNode, a tree icon and a description. fromJsonString resolves a stored
 * string back to a constant. The SQL dialect constants use the SqlFormat constant names as their
 * strings. Their factories return null, and their icon and description are null, so strings such
 * as "MYSQL" resolve to a constant that builds nothing.
 */
package app.sharing;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiFunction;

import app.eldanex.gui.AggregationBookmarkType;
import t3.eldanex.gui.history.FolderItem;
import t3.eldanex.gui.intellishell.IntelliShellBookmarkType;
import convert.veltavio.SqlFormat;
import t3.utils.collectionview.QueryBookmarkType;
import t3.utils.gui.images.IconName;

public enum QueryType implements AccountKey {
    /**
     * The casts give each method reference the exact BiFunction shape the constructor takes as a
     * raw type.
     */
    FOLDER("folder", (BiFunction<Map, AtomicBoolean, ResourceNode>) FolderItem::fromMap,
            IconName.OpenConnectionsTreeFolder, "queries folder"),
    AGGREGATION("aggregation", (BiFunction<Map, AtomicBoolean, ResourceNode>) AggregationBookmarkType::fromMap,
            IconName.AggregationQuery, "aggregation query"),
    QUERY("query", (BiFunction<Map, AtomicBoolean, ResourceNode>) QueryBookmarkType::fromMap, IconName.QueryBookmark, "query"),
    SCRIPT("script", (BiFunction<Map, AtomicBoolean, ResourceNode>) IntelliShellBookmarkType::fromMap,
            IconName.IntelliShellTreeIcon, "IntelliShell script"),
    SQL_QUERY("sqlquery", (BiFunction<Map, AtomicBoolean, ResourceNode>) t3.eldanex.gui.sql.QueryBookmark::fromMap,
            IconName.SQLQuery, "SQL query"),

    /**
     * Type string is the SqlFormat name, for example "MYSQL". Callers get this constant back
     * instead of UNKNOWN, but its factory yields null.
     */
    MYSQL(SqlFormat.MYSQL.name(), (BiFunction<Map, AtomicBoolean, ResourceNode>) (m, i) -> null, null, null),
    MYSQL_5_7(SqlFormat.MYSQL_5_7.name(), (BiFunction<Map, AtomicBoolean, ResourceNode>) (m, i) -> null, null, null),
    MSSQL(SqlFormat.MSSQL.name(), (BiFunction<Map, AtomicBoolean, ResourceNode>) (m, i) -> null, null, null),
    MSSQL_2016(SqlFormat.MSSQL_2016.name(), (BiFunction<Map, AtomicBoolean, ResourceNode>) (m, i) -> null, null, null),
    ORACLE(SqlFormat.ORACLE.name(), (BiFunction<Map, AtomicBoolean, ResourceNode>) (m, i) -> null, null, null),
    ORACLE_12C(SqlFormat.ORACLE_12C.name(), (BiFunction<Map, AtomicBoolean, ResourceNode>) (m, i) -> null, null, null),
    ORACLE_12_2C_PLUS(SqlFormat.ORACLE_12_2C_PLUS.name(), (BiFunction<Map, AtomicBoolean, ResourceNode>) (m, i) -> null,
            null, null),
    POSTGRE(SqlFormat.POSTGRE.name(), (BiFunction<Map, AtomicBoolean, ResourceNode>) (m, i) -> null, null, null),
    POSTGRE_9_2(SqlFormat.POSTGRE_9_2.name(), (BiFunction<Map, AtomicBoolean, ResourceNode>) (m, i) -> null, null, null),
    SYBASE(SqlFormat.SYBASE.name(), (BiFunction<Map, AtomicBoolean, ResourceNode>) (m, i) -> null, null, null),
    DB2(SqlFormat.DB2.name(), (BiFunction<Map, AtomicBoolean, ResourceNode>) (m, i) -> null, null, null),

    /**
     * Fallback for unmatched strings, also reached by the literal "unknown".
     */
    UNKNOWN("unknown", (BiFunction<Map, AtomicBoolean, ResourceNode>) (m, i) -> null, null , null);

    private final String specificType;
    private final String typeDescription;
    private final IconName icon;
    /**
     * Raw BiFunction, so callers supply correctly typed arguments and cast the result themselves.
     */
    private final BiFunction constructor;

    QueryType(String specificType, BiFunction constructor, IconName icon, String typeDescription) {
        this.specificType = specificType;
        this.constructor = constructor;
        this.icon = icon;
        this.typeDescription = typeDescription;
    }

    public String getSpecificTypeString() {
        return specificType;
    }

    @Override
    public IconName getIcon() {
        return icon;
    }

    @Override
    public String getDescription() {
        return typeDescription;
    }

    public BiFunction getConstructor() {
        return constructor;
    }

    /**
     * Returns the first constant whose string equals the argument. A null or unmatched string
     * gives UNKNOWN.
     */
    public static QueryType fromJsonString(String typeString) {
        return Arrays.stream(values())
                .filter(type -> type.getSpecificTypeString().equals(typeString))
                .findFirst()
                .orElse(UNKNOWN);
    }
}
