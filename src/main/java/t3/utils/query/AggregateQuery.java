package t3.utils.query;

import com.mongodb.AggregationOptions;
import com.mongodb.MongoExecutionTimeoutException;
import com.mongodb.client.AggregateIterable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.bson.BsonValue;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.DocumentUtils;
import app.utils.connman.OpenConnection;
import t3.utils.mongo.ResponseChecker;
import t3.utils.plan.ExplainOptions;
import t3.utils.plan.ExplainResult;

/**
 * An aggregation pipeline run on a collection: its stages in order, its aggregation options and
 * an optional index hint. The cursor comes from the collection's aggregate.
 */
public class AggregateQuery extends CursorQuery {

    /** The name the user gave the pipeline (null for none). */
    private String name;

    private final List<Document> stages = new ArrayList<>();

    private AggregationOptions options;

    private BsonValue hint;

    /**
     * A pipeline without a connection or stages: getDatabase and getCollection throw until
     * setConnection is called.
     */
    public static AggregateQuery forCollection(String dbName, String collName) {
        return new AggregateQuery(null, dbName, collName);
    }

    /**
     * A named pipeline of the collection, its database still to be set by the connection it runs
     * on.
     */
    public static AggregateQuery create(String collName, String name) {
        AggregateQuery query = new AggregateQuery(null, null, collName);
        query.name = name;
        return query;
    }

    /**
     * The pipeline of the given stages, run with the given options.
     */
    public static AggregateQuery create(String dbName, String collName, List<Document> pipeline, AggregationOptions options) {
        AggregateQuery query = new AggregateQuery(null, dbName, collName);
        if (pipeline != null) {
            pipeline.forEach(query::addStage);
        }
        query.options = options;
        return query;
    }

    /**
     * Applies the options that are set (allow disk use, batch size, max time, bypass of document
     * validation, collation) to the iterable.
     */
    public static <T> AggregateIterable<T> withOptions(AggregateIterable<T> iterable, AggregationOptions options) {
        if (options == null) {
            return iterable;
        }
        if (options.getAllowDiskUse() != null) {
            iterable.allowDiskUse(options.getAllowDiskUse());
        }
        if (options.getBatchSize() != null) {
            iterable.batchSize(options.getBatchSize());
        }
        if (options.getMaxTime(TimeUnit.MILLISECONDS) > 0) {
            iterable.maxTime(options.getMaxTime(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS);
        }
        if (options.getBypassDocumentValidation() != null) {
            iterable.bypassDocumentValidation(options.getBypassDocumentValidation());
        }
        if (options.getCollation() != null) {
            iterable.collation(options.getCollation());
        }
        return iterable;
    }

    protected AggregateQuery(OpenConnection conn, String dbName, String collName) {
        super(conn, dbName, collName, null);
    }

    /**
     * Appends the stage { operator: specification }.
     */
    public AggregateQuery addStage(String operator, Object specification) {
        return addStage(new Document(operator, specification));
    }

    /**
     * Appends the stage document as it is.
     */
    public AggregateQuery addStage(Document stage) {
        stages.add(stage);
        setJson(toJson());
        closeCursor();
        return this;
    }

    public List<Document> getStages() {
        return stages;
    }

    public String getDbName() {
        return getDatabaseName();
    }

    /**
     * The specification of the pipeline's first $match stage: the filter of the documents it
     * starts from; null when there is none.
     */
    public Document getFilter() {
        return firstStage("$match");
    }

    /**
     * The specification of the pipeline's first $project stage; null when there is none.
     */
    public Document getProjection() {
        return firstStage("$project");
    }

    /**
     * The specification of the pipeline's first $sort stage; null when there is none.
     */
    public Document getSort() {
        return firstStage("$sort");
    }

    private Document firstStage(String operator) {
        for (Document stage : stages) {
            Object specification = stage.get(operator);
            if (specification instanceof Document) {
                return (Document) specification;
            }
        }
        return null;
    }

    /**
     * The stages as a JSON array, e.g. [{"$match": {"a": 1}}, {"$limit": 5}].
     */
    public String getPipelineText() {
        return toJson();
    }

    /**
     * The options that are set, as a JSON document ("{}" when none is set).
     */
    public String getOptionsText() {
        Document document = new Document();
        if (options != null) {
            if (options.getAllowDiskUse() != null) {
                document.append("allowDiskUse", options.getAllowDiskUse());
            }
            if (options.getBatchSize() != null) {
                document.append("cursor", new Document("batchSize", options.getBatchSize()));
            }
            if (options.getMaxTime(TimeUnit.MILLISECONDS) > 0) {
                document.append("maxTimeMS", options.getMaxTime(TimeUnit.MILLISECONDS));
            }
            if (options.getBypassDocumentValidation() != null) {
                document.append("bypassDocumentValidation", options.getBypassDocumentValidation());
            }
            if (options.getCollation() != null) {
                document.append("collation", options.getCollation().asDocument());
            }
        }
        if (hint != null) {
            document.append("hint", hint);
        }
        return document.toJson();
    }

    /**
     * The query's flags separated by ", "; empty when it has none.
     */
    public String getFlagsText() {
        Set flags = getFlags();
        if (flags == null || flags.isEmpty()) {
            return "";
        }
        StringJoiner text = new StringJoiner(", ");
        for (Object flag : flags) {
            text.add(String.valueOf(flag));
        }
        return text.toString();
    }

    public String getName() {
        return name;
    }

    public AggregationOptions getOptions() {
        return options;
    }

    public void setOptions(AggregationOptions options) {
        this.options = options;
        closeCursor();
    }

    public BsonValue getHint() {
        return hint;
    }

    public void setHint(BsonValue hint) {
        this.hint = hint;
        closeCursor();
    }

    @Override
    public void applyNoCursorTimeout() {
        // An aggregation cursor has no no-timeout option; its server-side cursor lives as the
        // server's cursor timeout allows.
        Logger.debug("noCursorTimeout does not apply to an aggregation");
    }

    @Override
    protected void buildIterable() {
        AggregateIterable iterable = withOptions(getCollection().aggregate(stages), options);
        // An index is hinted by its key document or by its name.
        if (hint != null && hint.isDocument()) {
            iterable.hint(hint.asDocument());
        } else if (hint != null && hint.isString()) {
            iterable.hintString(hint.asString().getValue());
        }
        setIterable(iterable);
    }

    /**
     * Counts the documents the pipeline gives, by running it with a $count stage appended.
     */
    @Override
    public long countWithTimeout(long timeoutMs) throws MongoExecutionTimeoutException {
        List<Document> countPipeline = new ArrayList<>(stages);
        countPipeline.add(new Document("$count", "count"));
        AggregateIterable<Document> iterable = withOptions(getCollection().aggregate(countPipeline), options);
        if (timeoutMs > 0) {
            iterable.maxTime(timeoutMs, TimeUnit.MILLISECONDS);
        }
        Document result = iterable.first();
        return result == null ? 0 : ((Number) result.get("count")).longValue();
    }

    @Override
    public ExplainResult explain(ExplainOptions explainOptions) {
        Document command = new Document("aggregate", getCollectionName())
                .append("pipeline", stages)
                .append("cursor", new Document());
        if (options != null && options.getAllowDiskUse() != null) {
            command.append("allowDiskUse", options.getAllowDiskUse());
        }
        if (options != null && options.getCollation() != null) {
            command.append("collation", options.getCollation().asDocument());
        }
        if (hint != null) {
            command.append("hint", hint);
        }
        Document response = getDatabase().runCommand(new Document("explain", command)
                .append("verbosity", explainOptions.getVerbosity()));
        // A failed response is only logged and is still turned into an ExplainResult.
        if (!ResponseChecker.isOk(response)) {
            Logger.warn("Failed to retrieve explain result for aggregation pipeline");
        }
        return ExplainResult.fromResponse(response, getConnection().getServerInfo());
    }

    /**
     * The pipeline as JSON: an array of its stages.
     */
    @Override
    public String toJson() {
        if (stages == null) {
            return "[]";
        }
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < stages.size(); i++) {
            json.append(i == 0 ? "" : ", ").append(stages.get(i).toJson());
        }
        return json.append("]").toString();
    }

    /**
     * Shell form of the pipeline, e.g. db.getCollection("c").aggregate([{"$match": {"a": 1}}]).
     */
    @Override
    public String toString() {
        return "db.getCollection(\"" + getCollectionName() + "\").aggregate("
                + stages.stream().map(DocumentUtils::toJson).collect(Collectors.joining(", ", "[", "]")) + ")";
    }
}
