package t3.eldanex.gui.index;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.MongoException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import org.apache.commons.lang3.math.NumberUtils;

import app.utils.connman.OpenConnection;
import t3.eldanex.gui.index.model.IndexDefinition;
import t3.eldanex.gui.index.model.IndexInfo;
import t3.eldanex.gui.index.model.IndexProgressListener;
import t3.utils.nodes.CollectionNode;

/**
 * The index commands of the index manager: list, create, hide and drop the indexes of a
 * collection.
 */
class IndexService {

    /**
     * The indexes of the collection with their type, size and usage. Size and usage stay empty
     * where the server can't report them.
     */
    List<IndexInfo> listIndexes(OpenConnection connection, String database, String collection) {
        MongoDatabase db = connection.getDatabase(database);
        MongoCollection<Document> coll = db.getCollection(collection);
        Map<String, Number> sizes = readIndexSizes(db, collection);
        Map<String, String> usages = readUsages(coll);
        List<IndexInfo> indexes = new ArrayList<>();
        for (Document index : coll.listIndexes()) {
            Document keys = index.get("key", Document.class);
            Document options = new Document(index);
            options.remove("key");
            options.remove("v");
            options.remove("ns");
            String name = index.getString("name");
            Number size = sizes.getOrDefault(name, 0);
            indexes.add(new IndexInfo(new IndexDefinition(textIndexKeys(keys, index.get("weights", Document.class)), options),
                    typeOf(index, keys), size, usages.getOrDefault(name, "")));
        }
        return indexes;
    }

    /**
     * The keys as the index was created: a server lists a text index's fields as _fts: "text"
     * and _ftsx: 1, the fields being those of its weights, which stand there each as "text".
     */
    private static Document textIndexKeys(Document keys, Document weights) {
        if (!keys.containsKey("_fts")) {
            return keys;
        }
        Document fields = new Document();
        for (Map.Entry<String, Object> key : keys.entrySet()) {
            if ("_fts".equals(key.getKey())) {
                weights.keySet().forEach(field -> fields.append(field, "text"));
            } else if (!"_ftsx".equals(key.getKey())) {
                fields.append(key.getKey(), key.getValue());
            }
        }
        return fields;
    }

    /**
     * Clustered, or the kind of the first key that is not ascending or descending: Text,
     * 2dsphere, 2d, Hashed, Wildcard; else Regular.
     */
    static String typeOf(Document index, Document keys) {
        if (Boolean.TRUE.equals(index.get("clustered"))) {
            return "Clustered";
        }
        for (Map.Entry<String, Object> key : keys.entrySet()) {
            if (key.getKey().contains("$**")) {
                return "Wildcard";
            }
            Object value = key.getValue();
            if ("text".equals(value)) {
                return "Text";
            } else if ("2dsphere".equals(value)) {
                return "2dsphere";
            } else if ("2d".equals(value)) {
                return "2d";
            } else if ("hashed".equals(value)) {
                return "Hashed";
            }
        }
        return "Regular";
    }

    private Map<String, Number> readIndexSizes(MongoDatabase db, String collection) {
        Map<String, Number> sizes = new HashMap<>();
        try {
            Document stats = db.runCommand(new Document("collStats", collection));
            Document indexSizes = stats.get("indexSizes", Document.class);
            if (indexSizes != null) {
                indexSizes.forEach((name, size) -> sizes.put(name, (Number) size));
            }
        } catch (MongoException e) {
            Logger.warn(e, "Index sizes could not be read");
        }
        return sizes;
    }

    private Map<String, String> readUsages(MongoCollection<Document> coll) {
        Map<String, String> usages = new HashMap<>();
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            for (Document stat : coll.aggregate(List.of(new Document("$indexStats", new Document())))) {
                Document accesses = stat.get("accesses", Document.class);
                if (accesses != null) {
                    Date since = accesses.getDate("since");
                    usages.put(stat.getString("name"), accesses.get("ops") + " ops"
                            + (since == null ? "" : " since " + format.format(since)));
                }
            }
        } catch (MongoException e) {
            Logger.warn(e, "Index usage could not be read");
        }
        return usages;
    }

    boolean exists(OpenConnection connection, String database, String collection, String indexName) {
        for (Document index : connection.getDatabase(database).getCollection(collection).listIndexes()) {
            if (index.getString("name").equals(indexName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hides the index from the query planner, or shows it again (collMod).
     */
    void setIndexHidden(OpenConnection connection, String database, String collection, String indexName, boolean hidden) {
        connection.getDatabase(database).runCommand(new Document("collMod", collection)
                .append("index", new Document("name", indexName).append("hidden", hidden)));
    }

    void dropIndex(OpenConnection connection, String database, String collection, String indexName) {
        connection.getDatabase(database).getCollection(collection).dropIndex(indexName);
    }

    boolean isTimeSeries(OpenConnection connection, String database, String collection) {
        Document info = connection.getDatabase(database).listCollections()
                .filter(new Document("name", collection)).first();
        return info != null && "timeseries".equals(info.getString("type"));
    }

    /**
     * Follows the server's build of an index on the collection until no build runs on it any
     * more, or until the limit (in seconds; none when blank) has passed, and tells the listener each
     * progress message. A server that can't report its operations ends the watch (logged).
     */
    void buildIndex(CollectionNode node, IndexDefinition definition, IndexProgressListener listener, String secondsLimit) {
        long limit = NumberUtils.toLong(secondsLimit, 0);
        long end = System.currentTimeMillis() + 1000L * limit;
        try {
            List<Document> builds = runningBuilds(node);
            while (!builds.isEmpty() && (limit == 0 || System.currentTimeMillis() < end)) {
                listener.onProgress(builds.get(0).getString("msg"));
                Thread.sleep(1000);
                builds = runningBuilds(node);
            }
        } catch (MongoException e) {
            Logger.warn(e, "The index build on {} could not be followed", node.getName());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Stops the index builds that run on the collection (killOp); a server that can't list or stop
     * them leaves them be (logged).
     */
    void cancelBuild(CollectionNode node) {
        if (node == null) {
            return;
        }
        try {
            for (Document build : runningBuilds(node)) {
                node.getConnection().getDatabase("admin").runCommand(new Document("killOp", 1).append("op", build.get("opid")));
            }
        } catch (MongoException e) {
            Logger.warn(e, "The index build on {} could not be stopped", node.getName());
        }
    }

    /**
     * The operations that build indexes on the collection, as currentOp reports them.
     */
    private List<Document> runningBuilds(CollectionNode node) {
        Document reply = node.getConnection().getDatabase("admin").runCommand(new Document("currentOp", 1)
                .append("command.createIndexes", node.getName())
                .append("ns", node.getDatabaseName() + "." + node.getName()));
        return reply.getList("inprog", Document.class, new ArrayList<>());
    }

    /**
     * After an index was hidden or shown again: the connection reads the collection's indexes
     * again. The node is null when the collection is gone.
     */
    void update(CollectionNode node, IndexDefinition definition) {
        reloadIndexes(node);
    }

    /**
     * After a hide or unhide failed: the connection reads the collection's indexes again, as the
     * server still has them.
     */
    void rollback(CollectionNode node) {
        reloadIndexes(node);
    }

    private void reloadIndexes(CollectionNode node) {
        if (node != null) {
            node.getConnection().reloadIndexes(node.getDatabaseName(), node.getName(),
                    OpenConnection.isSystemCollection(node.getDatabaseName(), node.getName()), Logger::error);
        }
    }

    /**
     * The indexes the collection has, as listIndexes returns them, for a paste into it.
     */
    List<Document> getCopyData(OpenConnection connection, String database, String collection) {
        return connection.getDatabase(database).getCollection(collection).listIndexes().into(new ArrayList<>());
    }
}
