package t3.eldanex.mongodb.sql.completion;

import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.connman.OpenConnection;
import t3.utils.sql.parser.session.SessionConfig;
import t3.utils.sql.parser.session.SqlSession;

/**
 * The names SQL proposals offer, read from the database of an SQL session: its collections, and
 * the fields of its current collection.
 */
public class DataSource {

    private final SqlSession session;

    public DataSource(SqlSession session) {
        this.session = session;
    }

    /**
     * The collections of the session's database; empty while the session has no connection or
     * database, or when they can't be listed.
     */
    public List<String> getCollectionNames() {
        List<String> names = new ArrayList<>();
        MongoDatabase database = getDatabase();
        if (database != null) {
            try {
                database.listCollectionNames().into(names);
            } catch (RuntimeException e) {
                Logger.warn(e, "Could not list the collections for SQL proposals");
            }
        }
        return names;
    }

    /**
     * The top-level fields of a document of the session's current collection; empty when there is
     * no such collection or it holds no document.
     */
    public List<String> getFieldNames() {
        List<String> names = new ArrayList<>();
        MongoDatabase database = getDatabase();
        SessionConfig config = session.getSettings();
        if (database != null && config.getCollection() != null && !config.getCollection().isEmpty()) {
            try {
                Document sample = database.getCollection(config.getCollection()).find().first();
                if (sample != null) {
                    names.addAll(sample.keySet());
                }
            } catch (RuntimeException e) {
                Logger.warn(e, "Could not read the fields for SQL proposals");
            }
        }
        return names;
    }

    private MongoDatabase getDatabase() {
        SessionConfig config = session.getSettings();
        if (config == null) {
            return null;
        }
        OpenConnection connection = config.getConnection();
        if (connection == null || config.getDatabase() == null || config.getDatabase().isEmpty()) {
            return null;
        }
        return connection.getDatabase(config.getDatabase());
    }
}
