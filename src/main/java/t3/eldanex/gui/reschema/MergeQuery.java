package t3.eldanex.gui.reschema;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bson.Document;

import app.utils.connman.OpenConnection;
import t3.common.license.state.LicenseState;
import t3.utils.query.AggregateQuery;
import t3.utils.transfer.docs.source.DocumentImportSession;

/**
 * A source that reads one collection with the documents of other collections merged in: each
 * merge field (a $lookup spec: from, localField, foreignField, as) puts the matching documents of
 * its foreign collection into an array field of each document.
 */
public class MergeQuery extends CollectionSource {
    private List<Map<String, Object>> mergeFields;

    public MergeQuery(UUID connectionId, String database, String collection, List<Map<String, Object>> mergeFields) {
        super(connectionId, database, collection, SourceType.MERGED_COLLECTION);
        this.mergeFields = new ArrayList<>(mergeFields);
    }

    /** The merges, in the order they are applied. */
    public List<Map<String, Object>> getMergeFields() {
        return mergeFields;
    }

    public void setMergeFields(List<Map<String, Object>> mergeFields) {
        this.mergeFields = new ArrayList<>(mergeFields);
    }

    /** Same as {@link #openSample}: the documents picked by mode, at most amountSize of them. */
    public DocumentImportSession execute(OpenConnection connection, ChangeMode mode, int amountSize) {
        return openSample(connection, mode, amountSize);
    }

    @Override
    public DocumentImportSession openSample(OpenConnection connection, ChangeMode mode, int amountSize) {
        AggregateQuery query = AggregateQuery.forCollection(database, getCollection());
        switch (mode) {
            case RANDOM -> query.addStage("$sample", new Document("size", amountSize));
            case FIRST, QUICK -> query.addStage("$limit", amountSize);
            case LAST -> {
                query.addStage("$sort", new Document("_id", -1));
                query.addStage("$limit", amountSize);
            }
            // Any other mode, FULL included, reads the whole collection.
            default -> {
            }
        }
        addLookups(query);
        return new DocumentImportSession(connection, query, true, amountSize > 1000 || mode == ChangeMode.FULL);
    }

    @Override
    public DocumentImportSession openFull(OpenConnection connection, boolean clipExcessFields) {
        AggregateQuery query = AggregateQuery.forCollection(database, getCollection());
        // Limited licences read at most 1000 documents, as for a single collection.
        if (LicenseState.isLimited()) {
            query.addStage("$limit", 1000);
        }
        addLookups(query);
        return new DocumentImportSession(connection, query, true, clipExcessFields);
    }

    private void addLookups(AggregateQuery query) {
        for (Map<String, Object> lookup : mergeFields) {
            query.addStage("$lookup", new Document(lookup));
        }
    }

    @Override
    public String getDisplayPath() {
        return super.getDisplayPath() + " (merged)";
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("connectionId", connectionId);
        map.put("mergeFields", mergeFields);
        return map;
    }

    /** Reads a map written by {@link #toMap()}. */
    public static SourceItem fromMap(Map map) {
        return new MergeQuery((UUID) map.get("connectionId"), (String) map.get("database"), (String) map.get("collection"),
                (List<Map<String, Object>>) map.get("mergeFields"));
    }
}
