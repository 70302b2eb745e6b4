package t3.utils.collectionview;

import app.utils.connman.OpenConnection;
import t3.utils.preferences.PreferencesManager;
import t3.utils.preferences.PropertyStore;

/**
 * Keeps the default query of each collection, the query its collection tab loads when it opens.
 * The queries are kept in the user's settings, one per connection, database and collection.
 */
class DefaultQueryStore {

    private static final String STORE_NAME = "DefaultQueries";

    /**
     * Stores the query as the collection's default; null removes the default.
     */
    void saveDefault(OpenConnection connection, String databaseName, String collectionName, QueryBookmarkType query) {
        PropertyStore store = PreferencesManager.getInstance().getStore(STORE_NAME);
        store.storeProperty(key(connection, databaseName, collectionName), query == null ? null : query.getDocument().toJson());
        store.save();
    }

    /**
     * The collection's default query; an empty query when none is stored.
     */
    QueryBookmarkType loadDefault(OpenConnection connection, String databaseName, String collectionName) {
        PropertyStore store = PreferencesManager.getInstance().getStore(STORE_NAME);
        return new QueryBookmarkType(store.getString(key(connection, databaseName, collectionName)));
    }

    private static String key(OpenConnection connection, String databaseName, String collectionName) {
        return connection.getId() + "." + databaseName + "." + collectionName;
    }
}
