package t3.eldanex.gui.profiler.util;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;

import com.mongodb.AggregationOptions;

import app.utils.connman.OpenConnection;
import app.utils.document.DocNode;
import app.utils.document.RootNode;
import t3.eldanex.gui.profiler.columns.ProfilerColumn;
import t3.eldanex.gui.profiler.model.DurationFilters;
import t3.utils.connman.version.MongoServerVersion;
import t3.utils.format.DocumentFormatter;
import t3.utils.query.AggregateQuery;
import t3.utils.query.CursorQuery;
import t3.utils.query.FindQuery;

/**
 * The queries the query profiler runs on a database's {@code system.profile} collection: the
 * entries of the chosen collections and time frame, grouped by query (by query hash, or by the
 * exact filter), the entries of one group, and the query and plan of one entry.
 */
public final class ProfilerQueries {

    /** Servers from 4.2 on record a hash of each query's shape in the profile. */
    private static final MongoServerVersion QUERY_HASH_VERSION = MongoServerVersion.ofMajorMinor(4, 2);
    /** Servers from 3.6 on record the whole command of each operation. */
    private static final MongoServerVersion COMMAND_VERSION = MongoServerVersion.ofMajorMinor(3, 6);

    /** The server version of the connection last profiled, for stages built without one. */
    private static MongoServerVersion registeredVersion = MongoServerVersion.DEFAULT_VERSION;

    private ProfilerQueries() {
    }

    /** Remembers the server version of the connection the profiler reads from. */
    public static void registerConnection(OpenConnection connection) {
        if (connection != null) {
            registeredVersion = connection.getServerVersion();
        }
    }

    /** The field the operation's query is kept in: the whole command from 3.6 on. */
    private static String queryField(MongoServerVersion version) {
        return (version == null ? registeredVersion : version).isAtLeast(COMMAND_VERSION) ? "command" : "query";
    }

    /** Only the entries of the collection, or of all the given collections of the database. */
    public static Document collectionFilter(List<String> collectionNames, String database, String collection) {
        if (collection != null && !collection.isEmpty()) {
            return new Document("$match", new Document("ns", database + "." + collection));
        }
        if (collectionNames == null || collectionNames.isEmpty()) {
            return null;
        }
        List<String> namespaces = new ArrayList<>();
        for (String name : collectionNames) {
            namespaces.add(database + "." + name);
        }
        return new Document("$match", new Document("ns", new Document("$in", namespaces)));
    }

    /** Only the entries of the chosen time frame (e.g. "1 hour"); null for an unknown one. */
    public static Document durationFilter(String description) {
        DurationFilters filter = DurationFilters.getDurationFilter(description);
        if (filter == null) {
            return null;
        }
        Date since = Date.from(Instant.now().minus(filter.getDuration()));
        return new Document("$match", new Document("ts", new Document("$gte", since)));
    }

    /** Only the entries of the namespace; null without one. */
    public static Document intervalsFilter(String ns) {
        return ns == null ? null : new Document("$match", new Document("ns", ns));
    }

    /** Groups by namespace and query hash. */
    public static Document queryHashGroup() {
        return new Document("ns", "$ns").append("queryHash", "$queryHash");
    }

    /** Groups by namespace, operation and the exact filter of the query. */
    public static Document exactQueryGroup() {
        return new Document("ns", "$ns").append("op", "$op").append("filter", "$" + queryField(null) + ".filter");
    }

    /**
     * The stages that group the entries by the group key: per group the namespace, the operation,
     * a sample query (in the field the Query column shows), the number of runs, their mean, longest
     * and shortest duration, a plan summary, the query hash and the time of the last run, the most
     * frequent groups first.
     */
    public static List<Document> groupByStages(MongoServerVersion version, Document groupKey) {
        String query = "$" + queryField(version);
        Document group = new Document("_id", groupKey)
                .append("ns", new Document("$first", "$ns"))
                .append("op", new Document("$first", "$op"))
                .append(ProfilerColumn.GENERATED_COMMAND.getFieldName(), new Document("$first", query))
                .append("count", new Document("$sum", 1))
                .append("avgMillis", new Document("$avg", "$millis"))
                .append("maxMillis", new Document("$max", "$millis"))
                .append("minMillis", new Document("$min", "$millis"))
                .append("planSummary", new Document("$first", "$planSummary"))
                .append("queryHash", new Document("$first", "$queryHash"))
                .append("lastRun", new Document("$max", "$ts"));
        List<Document> stages = new ArrayList<>();
        stages.add(new Document("$group", group));
        stages.add(new Document("$sort", new Document("count", -1).append("maxMillis", -1)));
        return stages;
    }

    /** The value of the group key field of a group row, or null. */
    private static Object groupKey(RootNode group, String field) {
        DocNode id = group.findChild("_id");
        DocNode value = id == null ? null : id.findChild(field);
        return value == null ? null : new DocumentFormatter().visit(value);
    }

    /** The entries of the selected group of a query hash grouping (none before 4.2). */
    public static List<Document> queryHashMatch(MongoServerVersion version, RootNode group) {
        List<Document> stages = new ArrayList<>();
        if ((version == null ? registeredVersion : version).isAtLeast(QUERY_HASH_VERSION)) {
            stages.add(new Document("$match", new Document("queryHash", groupKey(group, "queryHash"))));
        }
        return stages;
    }

    /** The entries of the selected group of an exact query grouping; null when it has no key. */
    public static List<Document> exactQueryMatch(MongoServerVersion version, RootNode group) {
        if (group.findChild("_id") == null) {
            return null;
        }
        Document match = new Document("op", groupKey(group, "op"));
        match.append(queryField(version) + ".filter", groupKey(group, "filter"));
        List<Document> stages = new ArrayList<>();
        stages.add(new Document("$match", match));
        return stages;
    }

    /**
     * The fields of the entries that the results table shows (the query also where the Query
     * column reads it), the latest first.
     */
    public static Document resultsProjection() {
        return new Document("$project", new Document("ts", 1).append("ns", 1).append("op", 1).append("millis", 1)
                .append("command", 1).append("query", 1).append("planSummary", 1).append("keysExamined", 1)
                .append("docsExamined", 1).append("nreturned", 1).append("execStats", 1).append("client", 1)
                .append("user", 1).append(ProfilerColumn.GENERATED_COMMAND.getFieldName(), "$" + queryField(null)));
    }

    /**
     * The query of a profile entry as a query the query code panel can show: its find or its
     * aggregation; null for any other operation.
     */
    public static CursorQuery resultsQuery(OpenConnection connection, String database, RootNode entry) {
        DocNode commandNode = entry.findChild("command");
        if (commandNode == null) {
            return null;
        }
        Object value = new DocumentFormatter().visit(commandNode);
        if (!(value instanceof Document)) {
            return null;
        }
        Document command = (Document) value;
        if (command.get("find") instanceof String) {
            FindQuery query = FindQuery.forConnection(connection, database, command.getString("find"));
            query.setFilterAndProjection(command.get("filter", new Document()),
                    command.get("projection", Document.class));
            if (command.get("sort") instanceof Document) {
                query.setSort((Document) command.get("sort"));
            }
            if (command.get("skip") instanceof Number) {
                query.setSkip(((Number) command.get("skip")).intValue());
            }
            if (command.get("limit") instanceof Number) {
                query.setLimit(((Number) command.get("limit")).intValue());
            }
            return query;
        }
        if (command.get("aggregate") instanceof String && command.get("pipeline") instanceof List) {
            return AggregateQuery.create(database, command.getString("aggregate"), (List<Document>) command.get("pipeline"),
                    AggregationOptions.builder().build());
        }
        return null;
    }

    /**
     * The plan of a profile entry in the form of an explain result: its execution stages and the
     * counts the profile recorded for it.
     */
    public static Document explainDocument(String database, RootNode entry) {
        DocumentFormatter formatter = new DocumentFormatter();
        Document executionStats = new Document("executionStages", valueOf(formatter, entry, "execStats"))
                .append("nReturned", valueOf(formatter, entry, "nreturned"))
                .append("executionTimeMillis", valueOf(formatter, entry, "millis"))
                .append("totalKeysExamined", valueOf(formatter, entry, "keysExamined"))
                .append("totalDocsExamined", valueOf(formatter, entry, "docsExamined"));
        Object ns = valueOf(formatter, entry, "ns");
        return new Document("queryPlanner", new Document("namespace", ns == null ? database : ns))
                .append("executionStats", executionStats).append("ok", 1.0);
    }

    private static Object valueOf(DocumentFormatter formatter, RootNode entry, String field) {
        DocNode node = entry.findChild(field);
        return node == null ? null : formatter.visit(node);
    }

    /** The ranges of the message to show in bold: the time frames it names. */
    public static StyleRange[] highlightRanges(String message) {
        List<StyleRange> ranges = new ArrayList<>();
        for (DurationFilters filter : DurationFilters.values()) {
            int start = message.indexOf(filter.getMessage());
            if (start >= 0) {
                ranges.add(new StyleRange(start, filter.getMessage().length(), null, null, SWT.BOLD));
            }
        }
        return ranges.toArray(new StyleRange[0]);
    }
}
