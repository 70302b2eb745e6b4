package app.welnerel;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Optional;
import java.util.UUID;

import app.storage.pool.ConnectionSource;
import t3.app.storage.record.CollectionColumn;
import t3.app.storage.record.StringTriple;

/**
 * The collection_name_mapping table of a history database: it maps the hashed name of a recorded
 * collection to the names of its action table (collection_id) and of its summary table
 * (collection_summary_id).
 */
public class PathIndex {

    static final String TABLE = "collection_name_mapping";

    private final ConnectionSource database;

    public PathIndex(ConnectionSource database) {
        this.database = database;
    }

    public void createSchema() throws SQLException {
        try (Statement statement = database.getConnection().createStatement()) {
            statement.execute(CollectionColumn.CREATE_TABLE_SQL.replace("$table_name", TABLE));
        }
    }

    /**
     * The mapping can only change once its table exists.
     */
    public boolean canModify() throws SQLException {
        return new ActionTableV1(database).tableExists(TABLE);
    }

    /**
     * @return the mapping of the hashed name as (hashed name, action table, summary table)
     */
    public Optional<StringTriple> findEntry(String hashKey) throws SQLException {
        String sql = "SELECT collection_name, collection_id, collection_summary_id FROM " + TABLE
                + " WHERE collection_name=?";
        try (PreparedStatement statement = database.getConnection().prepareStatement(sql)) {
            statement.setString(1, hashKey);
            ResultSet resultSet = statement.executeQuery();
            if (resultSet.next()) {
                return Optional.of(new StringTriple(
                        resultSet.getString(CollectionColumn.collectionName.columnName()),
                        resultSet.getString(CollectionColumn.collectionId.columnName()),
                        resultSet.getString(CollectionColumn.collectionSummaryId.columnName())));
            }
            return Optional.empty();
        }
    }

    /**
     * Maps the hashed name to new table names: a generated id for the action table, the same id
     * with "_summary" for the summary table.
     */
    public void addEntry(String hashKey) throws SQLException {
        String collectionId = "c" + UUID.randomUUID().toString().replace("-", "");
        String sql = "INSERT INTO " + TABLE + " (collection_name, collection_id, collection_summary_id) VALUES(?, ?, ?)";
        try (PreparedStatement statement = database.getConnection().prepareStatement(sql)) {
            statement.setString(1, hashKey);
            statement.setString(2, collectionId);
            statement.setString(3, collectionId + "_summary");
            statement.executeUpdate();
        }
    }

    public void removeEntry(String hashKey) throws SQLException {
        String sql = "DELETE FROM " + TABLE + " WHERE collection_name=?";
        try (PreparedStatement statement = database.getConnection().prepareStatement(sql)) {
            statement.setString(1, hashKey);
            statement.executeUpdate();
        }
    }

    /**
     * @return the number of mappings renamed
     */
    public int renameEntry(String oldHashKey, String newHashKey) throws SQLException {
        String sql = "UPDATE " + TABLE + " SET collection_name=? WHERE collection_name=?";
        try (PreparedStatement statement = database.getConnection().prepareStatement(sql)) {
            statement.setString(1, newHashKey);
            statement.setString(2, oldHashKey);
            return statement.executeUpdate();
        }
    }

    /**
     * Every mapping as (hashed name, action table as kind, summary table as payload).
     */
    public HashSet<KeyedTriple> allEntries() throws SQLException {
        HashSet<KeyedTriple> entries = new HashSet<>();
        String sql = "SELECT collection_name, collection_id, collection_summary_id FROM " + TABLE;
        try (PreparedStatement statement = database.getConnection().prepareStatement(sql)) {
            ResultSet resultSet = statement.executeQuery();
            while (resultSet.next()) {
                entries.add(new KeyedTriple(
                        resultSet.getString(CollectionColumn.collectionName.columnName()),
                        resultSet.getString(CollectionColumn.collectionId.columnName()),
                        resultSet.getString(CollectionColumn.collectionSummaryId.columnName())));
            }
        }
        return entries;
    }
}
