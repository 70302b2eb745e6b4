/*
 * Reads and writes update log tables in SQLite, mapping rows to BlobUpdateRecord objects. Table
 * names are spliced into the SQL text, while values are bound as parameters. Records are streamed
 * through an ActionCursorV2 built by openCursor, fetched singly by document and action, or
 * inserted in one batch. addTypedDocumentIdColumns brings older tables that lack document_id_typed
 * up to this layout and can be run repeatedly.
 */
package app.welnerel;

import app.update.model.ActionId;
import app.storage.ChunkCursor;
import app.storage.pool.ConnectionSource;
import t3.app.storage.record.update.BlobUpdateRecord;
import t3.app.storage.record.update.ChangeColumn;
import com.oracle.truffle.js.runtime.SuppressFBWarnings;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Log table with the columns action_id, document_id, time, data_type, data and document_id_typed.
 */
public class ActionTableV2 {

    /**
     * Supplies the connection for every call; methods close their statements but not the
     * connection.
     */
    private final ConnectionSource database;

    public ActionTableV2(ConnectionSource database) {
        this.database = database;
    }

    public boolean tableExists(String table) throws SQLException {
        // A missing table returns no row from the schema listing, giving false.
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

    public ChunkCursor openActionCursor(String table, ActionId action) throws SQLException {
        // Unlike the V1 query, this also selects data_type and document_id_typed, although
        // ActionCursorV2 reads only the typed id of the two.
        String sql = """
                SELECT action_id, document_id, time, data_type, data, document_id_typed
                FROM $table_name
                WHERE action_id=?""".replace("$table_name", table);
        return openCursor(action, sql);
    }

    public ChunkCursor openLimitedCursor(String table, ActionId action, int limit) throws SQLException {
        // The limit is inserted as decimal text, so 100 gives LIMIT 100; rows are otherwise chosen
        // exactly as in openActionCursor.
        String sql = """
                SELECT action_id, document_id, time, data_type, data, document_id_typed
                FROM $table_name
                WHERE action_id=?
                LIMIT $limit""".replace("$table_name", table).replace("$limit", String.valueOf(limit));
        return openCursor(action, sql);
    }

    /**
     * Not closed here once the cursor is built, because closing the statement would also close
     * the ResultSet the cursor reads. It is closed only if opening the cursor fails.
     */
    private ChunkCursor openCursor(ActionId action, String sql) throws SQLException {
        // Both cursor methods share this, so their SQL must have the action id as its first and
        // only placeholder.
        PreparedStatement statement = database.getConnection().prepareStatement(sql);
        try {
            statement.setLong(1, action.getId());
            ResultSet resultSet = statement.executeQuery();
            return new ActionCursorV2(this, resultSet, statement);
        } catch (SQLException | RuntimeException e) {
            try {
                statement.close();
            } catch (SQLException closeError) {
                e.addSuppressed(closeError);
            }
            throw e;
        }
    }

    public int insertBatch(String table, List<BlobUpdateRecord> rows) throws SQLException {
        // Counts the entries in the batch result rather than summing their update counts, so five
        // records give 5 whatever counts the driver reports.
        int result = 0;
        String sql = "INSERT INTO $table_name (action_id, document_id, time, data_type, data, document_id_typed) VALUES(?, ?, ?, ?, ?, ?)"
                .replace("$table_name", table);
        try (PreparedStatement statement = database.getConnection().prepareStatement(sql)) {
            for (BlobUpdateRecord r : rows) {
                statement.setLong(1, r.getAction().getId());
                // getBefore fills document_id, getPatch fills data and getAfter fills
                // document_id_typed, following the column order of the INSERT.
                statement.setBytes(2, r.getBefore());
                // The time is stored as ISO text from LocalDateTime.toString so that
                // LocalDateTime.parse in the readers accepts it.
                statement.setString(3, r.getTime().toString());
                statement.setInt(4, r.changeType().getTypeId());
                statement.setBytes(5, r.getPatch());
                statement.setBytes(6, r.getAfter());
                statement.addBatch();
            }
            int[] batchResult = statement.executeBatch();
            result += batchResult.length;
        }
        return result;
    }

    public void createTable(String table) throws SQLException {
        // Matches ActionTableV1.createTable column for column; IF NOT EXISTS leaves an existing
        // table untouched, including one that lacks document_id_typed.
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
        // IF EXISTS turns dropping an absent table into a no-op.
        String sql = "DROP TABLE IF EXISTS $table_name"
                .replace("$table_name", table);

        try (Statement statement = database.getConnection().createStatement()) {
            statement.executeUpdate(sql);
        }
    }

    public void deleteActions(String table, ActionId action) throws SQLException {
        // The count of removed rows is discarded here, unlike in ActionTableV1.deleteActions.
        String sql = "DELETE FROM $table_name WHERE action_id=?".replace("$table_name", table);
        try (PreparedStatement statement = database.getConnection().prepareStatement(sql)) {
            statement.setLong(1, action.getId());
            statement.executeUpdate();
        }
    }

    public Optional<BlobUpdateRecord> findByDocumentAndAction(String table, byte[] documentId, ActionId action) throws SQLException {
        // Does not select data_type, and binds the action id first and the document id second to
        // match the WHERE order; only the first match is mapped, and none gives an empty Optional.
        String sql = """
                SELECT action_id, document_id, time, data, document_id_typed
                FROM $table_name
                WHERE action_id=? AND document_id=?""".replace("$table_name", table);

        try (PreparedStatement statement = database.getConnection().prepareStatement(sql)) {
            statement.setLong(1, action.getId());
            statement.setBytes(2, documentId);

            ResultSet resultSet = statement.executeQuery();
            if (resultSet.next()) {
                // Column names come from ChangeColumn, so each one read here must name a column in
                // the SELECT list above, or the getter throws.
                long actionId = resultSet.getLong(ChangeColumn.actionId.columnName());
                byte[] docId = resultSet.getBytes(ChangeColumn.documentId.columnName());
                String dateTime = resultSet.getString(ChangeColumn.time.columnName());
                byte[] data = resultSet.getBytes(ChangeColumn.change.columnName());
                byte[] typedDocId = resultSet.getBytes(ChangeColumn.documentIdTyped.columnName());

                ActionId recordAction = ActionId.fromId(actionId);
                LocalDateTime recordTime = LocalDateTime.parse(dateTime);
                return Optional.of(new BlobUpdateRecord(docId, typedDocId, recordAction, recordTime, data));
            }
        }
        return Optional.empty();
    }

    /**
     * Adds the document_id_typed column to every table that does not have it yet, skipping the summary and
     * collection name mapping tables.
     */
    @SuppressFBWarnings(value = "SQL_INJECTION_JDBC", justification = "Table names cannot be passed as parameters into a PreparedStatement, but also not be injected here.")
    public void addTypedDocumentIdColumns() throws SQLException {
        // Reads all table names first and closes that statement before altering anything, so no
        // schema change happens while the schema listing is still open.
        String sql = "SELECT name FROM sqlite_schema WHERE type='table';";
        final Connection connection = database.getConnection();
        final ArrayList<String> tableNames = new ArrayList();
        try (final PreparedStatement stmt = connection.prepareStatement(sql)) {
            ResultSet resultSet = stmt.executeQuery();
            while (resultSet.next()) {
                String name = resultSet.getString(1);
                // Filters by substring, so any name containing _summary anywhere, such as
                // a_summary_b, is skipped, as are null and blank names.
                if (name != null && !name.isBlank() && !name.contains("_summary") && !name.contains("collection_name_mapping")) {
                    tableNames.add(name);
                }
            }
        }
        for (final String tableName : tableNames) {
            String alterTable = "ALTER TABLE $table_name ADD COLUMN document_id_typed BLOB;".replace("$table_name", tableName);
            // Check if the column exists
            String checkColumn = "SELECT COUNT(*) AS CNT FROM pragma_table_info(?) WHERE name='document_id_typed'";
            boolean columnExists = false;
            try (final PreparedStatement psCol = connection.prepareStatement(checkColumn)) {
                psCol.setString(1, tableName);
                ResultSet resultSet = psCol.executeQuery();
                if (resultSet.next()) {
                    int count = resultSet.getInt(1);
                    // A count above zero means the column is already present, which makes a second
                    // run add nothing.
                    if (count > 0)
                        columnExists = true;
                }
            }
            if (!columnExists) {
                // SQLite fills the new column with NULL in existing rows.
                try (final PreparedStatement stmt = connection.prepareStatement(alterTable)) {
                    stmt.execute();
                }
            }
        }
    }

}
