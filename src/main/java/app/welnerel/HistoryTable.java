/*
 * Reads and writes the rows of per-collection summary tables through the ConnectionSource, closing
 * each statement it opens when the call ends. Table listing goes through sqlite_schema, so the
 * database is SQLite; tableExists builds on that listing, and findEntries uses it to return
 * nothing for a table not yet created. insertEntry runs the table's CREATE statement before every
 * insert, so callers need no separate setup step. Times are stored as LocalDateTime text and
 * parsed back, and change types are stored as the text of their id and matched back by
 * toChangeType.
 */
package app.welnerel;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import app.storage.pool.ConnectionSource;
import app.update.model.ActionId;
import t3.app.storage.record.ActionColumn;
import t3.app.storage.record.ActionEntry;
import t3.app.storage.record.ChangeType;

/**
 * The summary tables of a history database: one row per recorded action with its time, the count
 * and total length of the documents it captured, its type and its status. The table name is pasted
 * into the SQL text because an identifier cannot be a bound parameter; values go through '?'.
 */
public class HistoryTable {

    private final ConnectionSource database;

    public HistoryTable(ConnectionSource database) {
        this.database = database;
    }

    public List<String> listTables() throws SQLException {
        List<String> names = new ArrayList<>();
        // sqlite_schema also lists indexes, views and triggers; the type filter keeps only table
        // names.
        try (PreparedStatement statement = database.getConnection()
                .prepareStatement("SELECT name FROM sqlite_schema WHERE type='table';")) {
            ResultSet resultSet = statement.executeQuery();
            while (resultSet.next()) {
                names.add(resultSet.getString(1));
            }
        }
        return names;
    }

    public boolean tableExists(String table) throws SQLException {
        // Each call runs the listing query again; the match is exact and case-sensitive.
        return listTables().contains(table);
    }

    /**
     * All actions of the table, in the order they were written; none while the table is not
     * created yet (a collection is mapped before its first action is written).
     */
    public List<ActionEntry> findEntries(String table) throws SQLException {
        List<ActionEntry> entries = new ArrayList<>();
        // Returning early avoids a SELECT on a table that does not exist, which would throw.
        if (!tableExists(table)) {
            return entries;
        }
        String sql = "SELECT action_id, time, count, total_length, operation_type, operation_status FROM $table_name"
                .replace("$table_name", table);
        try (PreparedStatement statement = database.getConnection().prepareStatement(sql)) {
            ResultSet resultSet = statement.executeQuery();
            while (resultSet.next()) {
                // Columns are read by the names in ActionColumn, so those names must match the
                // SELECT list above.
                String type = resultSet.getString(ActionColumn.operationType.columnName());
                String time = resultSet.getString(ActionColumn.time.columnName());
                // A NULL count or total_length reads as 0 through getInt and getLong, while a NULL
                // time or type stays null.
                entries.add(new ActionEntry(
                        ActionId.fromId(resultSet.getLong(ActionColumn.actionId.columnName())),
                        time == null ? null : LocalDateTime.parse(time),
                        resultSet.getInt(ActionColumn.count.columnName()),
                        resultSet.getLong(ActionColumn.totalLength.columnName()),
                        toChangeType(type),
                        resultSet.getString(ActionColumn.operationStatus.columnName())));
            }
        }
        return entries;
    }

    /**
     * Linear search over ChangeType values, comparing the stored text with the text of each id;
     * for example an id of 3 is stored as "3". A null or unknown id gives null.
     */
    private static ChangeType toChangeType(String typeId) {
        if (typeId != null) {
            for (ChangeType type : ChangeType.values()) {
                if (String.valueOf(type.getTypeId()).equals(typeId)) {
                    return type;
                }
            }
        }
        return null;
    }

    /**
     * Creates the table on first use.
     */
    public void insertEntry(String table, ActionEntry entry) throws SQLException {
        // This CREATE runs on every insert, so it has to succeed when the table already exists.
        try (Statement statement = database.getConnection().createStatement()) {
            statement.execute(ActionColumn.CREATE_TABLE_SQL.replace("$table_name", table));
        }
        String sql = "INSERT INTO $table_name (action_id, time, count, total_length, operation_type, operation_status) VALUES(?, ?, ?, ?, ?, ?)"
                .replace("$table_name", table);
        try (PreparedStatement statement = database.getConnection().prepareStatement(sql)) {
            // Parameter indexes follow the column list of the INSERT text.
            statement.setLong(1, entry.getAction().getId());
            statement.setString(2, entry.getTime() == null ? null : entry.getTime().toString());
            statement.setInt(3, entry.getCount());
            statement.setLong(4, entry.getTotalLength());
            // An entry with no meta is stored with a NULL type, which toChangeType reads back as
            // null.
            statement.setString(5, entry.getMeta() == null ? null : String.valueOf(entry.getMeta().getTypeId()));
            // The entry's note is written to operation_status, which findEntries reads back as the
            // status.
            statement.setString(6, entry.getNote());
            statement.executeUpdate();
        }
    }

    /**
     * Rewrites the row of the entry's action.
     *
     * @return the number of rows changed
     */
    public int updateEntry(String table, ActionEntry entry) throws SQLException {
        // action_id is the key here, bound last as parameter 6 after the five SET values.
        String sql = "UPDATE $table_name SET time=?, count=?, total_length=?, operation_type=?, operation_status=? WHERE action_id=?"
                .replace("$table_name", table);
        try (PreparedStatement statement = database.getConnection().prepareStatement(sql)) {
            statement.setString(1, entry.getTime() == null ? null : entry.getTime().toString());
            statement.setInt(2, entry.getCount());
            statement.setLong(3, entry.getTotalLength());
            statement.setString(4, entry.getMeta() == null ? null : String.valueOf(entry.getMeta().getTypeId()));
            statement.setString(5, entry.getNote());
            statement.setLong(6, entry.getAction().getId());
            // Gives 0 when no row has the action's id; no row is inserted in that case.
            return statement.executeUpdate();
        }
    }

    public void deleteEntries(String table, ActionId action) throws SQLException {
        // Removes every row with the action's id, not just the first.
        String sql = "DELETE FROM $table_name WHERE action_id=?".replace("$table_name", table);
        try (PreparedStatement statement = database.getConnection().prepareStatement(sql)) {
            statement.setLong(1, action.getId());
            statement.executeUpdate();
        }
    }

    public void clearEntries(String table) throws SQLException {
        try (Statement statement = database.getConnection().createStatement()) {
            // Keeps the table and removes its rows; after dropTable instead, findEntries returns
            // an empty list and the next insertEntry recreates the table.
            statement.executeUpdate("DELETE FROM $table_name".replace("$table_name", table));
        }
    }

    public void dropTable(String table) throws SQLException {
        try (Statement statement = database.getConnection().createStatement()) {
            // IF EXISTS makes dropping a missing table do nothing rather than throw.
            statement.executeUpdate("DROP TABLE IF EXISTS $table_name".replace("$table_name", table));
        }
    }
}
