/*
 * Reads and writes a table that holds an encrypted key and its IV, in a database reached through
 * the given connection source. Each call gets its connection from database.getConnection() and
 * closes only its own statement and result set. ensureTable has to run before the key methods use
 * ektn. insertKey adds a row without removing any, so deleteKey must run first to replace a key.
 */
package t3.core.storage.welnerel;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import app.storage.pool.ConnectionSource;
import t3.app.storage.record.BytePair;

/**
 * The table "ektn" that holds the one local key of the encrypted store, itself encrypted with the
 * master key, together with its IV.
 */
public class KeyRecordStore {

    private final ConnectionSource database;

    public KeyRecordStore(ConnectionSource database) {
        this.database = database;
    }

    /**
     * IF NOT EXISTS makes repeated calls harmless, and an existing ektn keeps its rows.
     */
    public void ensureTable() throws SQLException {
        try (Statement statement = database.getConnection().createStatement()) {
            statement.execute("CREATE TABLE IF NOT EXISTS ektn (enc_key BLOB NOT NULL, iv BLOB NOT NULL)");
        }
    }

    public List<String> listTables() throws SQLException {
        // Holds every table name that sqlite_schema lists, in the order SQLite returns them. The
        // list is empty when there are no tables.
        List<String> tables = new ArrayList<>();
        try (Statement statement = database.getConnection().createStatement();
             ResultSet rs = statement.executeQuery("SELECT name FROM sqlite_schema WHERE type='table'")) {
            while (rs.next()) {
                tables.add(rs.getString("name"));
            }
        }
        return tables;
    }

    /**
     * The stored key as (encrypted key, IV), or empty before the first key is stored.
     */
    public Optional<BytePair> findKey() throws SQLException {
        try (Statement statement = database.getConnection().createStatement();
             ResultSet rs = statement.executeQuery("SELECT enc_key, iv FROM ektn LIMIT 1")) {
            // LIMIT 1 has no ORDER BY, so with several rows this returns whichever row SQLite
            // yields first.
            if (rs.next()) {
                return Optional.of(new BytePair(rs.getBytes("enc_key"), rs.getBytes("iv")));
            }
            return Optional.empty();
        }
    }

    public void insertKey(BytePair key) throws SQLException {
        try (PreparedStatement statement = database.getConnection().prepareStatement("INSERT INTO ektn (enc_key, iv) VALUES (?, ?)")) {
            // getFirst binds to enc_key and getSecond to iv, the same order in which findKey
            // builds its BytePair.
            statement.setBytes(1, key.getFirst());
            statement.setBytes(2, key.getSecond());
            statement.executeUpdate();
        }
    }

    public void deleteKey() throws SQLException {
        try (Statement statement = database.getConnection().createStatement()) {
            // Removes every row, so findKey returns empty until insertKey runs again.
            statement.executeUpdate("DELETE FROM ektn");
        }
    }
}
