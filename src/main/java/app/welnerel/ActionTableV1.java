/*
 * Reads and writes delete log tables in a SQLite database, mapping each row to a DeleteBlobRecord
 * built from an action id, a document key, an ISO time string and a data blob. Every method takes
 * the table name and splices it into the SQL text, while values are bound as parameters. Records
 * can be streamed through an ActionCursorV1, fetched one by document and action, listed up to a
 * limit, deleted by action or inserted in one batch. A table name must have been created with
 * createTable before the other calls can use it.
 */
package app.welnerel;

import app.update.model.ActionId;
import app.storage.SimpleCursor;
import app.storage.pool.ConnectionSource;
import t3.app.storage.record.delete.DeleteBlobRecord;
import t3.app.storage.record.delete.RecordColumn;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ActionTableV1 {

    /**
     * Supplies the connection for each call; only the statements made here are closed, and the
     * connection is left open.
     */
    private final ConnectionSource database;

    public ActionTableV1(ConnectionSource database) {
        this.database = database;
    }

    public boolean tableExists(String table) throws SQLException {
        // Looks the name up in SQLite's schema table, so an absent table yields no row and
        // therefore false.
        String sql = "SELECT name FROM sqlite_schema WHERE type='table' AND name=?;";
        try (PreparedStatement statement = database.getConnection().prepareStatement(sql)) {
            statement.setString(1, table);
            ResultSet resultSet = statement.executeQuery();

            if (resultSet.next()) {
                String tableReturnedFromDatabase = resultSet.getString("name");
                return tableReturnedFromDatabase.equals(table);
            } else {
                return false;
            }
        }
    }

    public SimpleCursor openActionCursor(String table, ActionId action) throws SQLException {
        String sql = "SELECT action_id, document_id, time, data FROM $table_name WHERE action_id=?"
                .replace("$table_name", table);
        // The statement stays open on success because the cursor reads its ResultSet and closes it
        // in ActionCursorV1.close. If binding or the query fails, the statement is closed here and
        // any close error is attached as suppressed to the original one.
        PreparedStatement statement = database.getConnection().prepareStatement(sql);
        try {
            statement.setLong(1, action.getId());
            ResultSet resultSet = statement.executeQuery();
            return new ActionCursorV1(this, resultSet, statement);
        } catch (SQLException | RuntimeException e) {
            try {
                statement.close();
            } catch (SQLException closeError) {
                e.addSuppressed(closeError);
            }
            throw e;
        }
    }

    public Optional findByDocumentAndAction(String table, byte[] key, ActionId action) throws SQLException {
        // Only the first matching row is mapped, so further rows with the same document and action
        // are ignored; no match gives an empty Optional.
        String sql = "SELECT action_id, document_id, time, data FROM $table_name WHERE document_id=? AND action_id=?"
                .replace("$table_name", table);

        try (PreparedStatement statement = database.getConnection().prepareStatement(sql)) {
            statement.setBytes(1, key);
            statement.setLong(2, action.getId());
            ResultSet resultSet = statement.executeQuery();
            if (resultSet.next()) {
                long actionId = resultSet.getLong(RecordColumn.actionId.columnName());
                byte[] documentId = resultSet.getBytes(RecordColumn.documentId.columnName());
                String dateTime = resultSet.getString(RecordColumn.time.columnName());
                byte[] data = resultSet.getBytes(RecordColumn.data.columnName());

                ActionId recordAction = ActionId.fromId(actionId);
                LocalDateTime recordTime = LocalDateTime.parse(dateTime);

                return Optional.of(new DeleteBlobRecord(recordAction, documentId, recordTime, data));
            }
        }
        return Optional.empty();
    }

    public List listActions(String table, ActionId action, int limit) throws SQLException {
        // The limit is put into the text as a decimal number, so 50 becomes LIMIT 50; SQLite
        // treats a negative limit as no limit.
        String sql = "SELECT action_id, document_id, time, data FROM $table_name WHERE action_id=? LIMIT $limit"
                .replace("$table_name", table).replace("$limit", String.valueOf(limit));
        List actions = new ArrayList<>();

        try (PreparedStatement statement = database.getConnection().prepareStatement(sql)) {
            statement.setLong(1, action.getId());
            ResultSet resultSet = statement.executeQuery();
            // Maps each row the same way as ActionCursorV1.nextBatch, parsing the time from the
            // ISO text that insertBatch writes.
            while (resultSet.next()) {
                long actionId = resultSet.getLong(RecordColumn.actionId.columnName());
                byte[] documentId = resultSet.getBytes(RecordColumn.documentId.columnName());
                String dateTime = resultSet.getString(RecordColumn.time.columnName());
                byte[] data = resultSet.getBytes(RecordColumn.data.columnName());

                ActionId recordAction = ActionId.fromId(actionId);
                LocalDateTime recordTime = LocalDateTime.parse(dateTime);

                actions.add(new DeleteBlobRecord(recordAction, documentId, recordTime, data));
            }
        }
        return actions;
    }

    public int deleteActions(String table, ActionId action) throws SQLException {
        String sql = "DELETE FROM $table_name WHERE action_id=?"
                .replace("$table_name", table);
        try (PreparedStatement statement = database.getConnection().prepareStatement(sql)) {
            statement.setLong(1, action.getId());
            // Returns the number of rows removed, which is zero when the action has none.
            return statement.executeUpdate();
        }
    }

    public int[] insertBatch(String table, List<DeleteBlobRecord> rows) throws SQLException {
        // document_id_typed is not set here, so rows added by this class leave it NULL, and
        // data_type is written but not read back by the queries in this class.
        String sql = "INSERT INTO $table_name (action_id, document_id, time, data_type, data) VALUES(?, ?, ?, ?, ?)"
                .replace("$table_name", table);
        try (PreparedStatement statement = database.getConnection().prepareStatement(sql)) {
            for (DeleteBlobRecord r : rows) {
                statement.setLong(1, r.getAction().getId());
                statement.setBytes(2, r.getKey());
                statement.setString(3, r.getTime().toString());
                statement.setInt(4, r.changeType().getTypeId());
                statement.setBytes(5, r.dataBytes());
                statement.addBatch();
            }
            // All rows go in one batch, and the array holds one update count per record in list
            // order.
            return statement.executeBatch();
        }
    }

    public void createTable(String table) throws SQLException {
        // Uses the same column layout as ActionTableV2.createTable, so both classes create
        // identical tables; IF NOT EXISTS makes a repeat call do nothing.
        String sql = """
                CREATE TABLE IF NOT EXISTS $table_name (
                action_id INTEGER,
                document_id BLOB,
                time TEXT,
                data_type INTEGER,
                data BLOB,
                document_id_typed BLOB
                )
                """.replace("$table_name", table);

        try (Statement statement = database.getConnection().createStatement()) {
            statement.execute(sql);
        }
    }

    public void dropTable(String table) throws SQLException {
        // IF EXISTS makes dropping an absent table a no-op rather than an error.
        String sql = "DROP TABLE IF EXISTS $table_name"
                .replace("$table_name", table);

        try (Statement statement = database.getConnection().createStatement()) {
            statement.executeUpdate(sql);
        }
    }
}
