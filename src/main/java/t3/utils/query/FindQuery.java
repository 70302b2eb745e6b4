/*
 * Models a MongoDB find query as a list of named cursor methods: a leading "find" method holds the
 * filter and projection, and later methods such as sort, skip, limit, hint or collation hold
 * options. Convenience setters write these methods and getters read their arguments back.
 * buildIterable turns the list into a FindIterable on the collection and then moves the skip and
 * limit past documents already consumed, so a closed cursor can resume. The same arguments also
 * drive a count with a timeout and an explain command. The stored JSON is the filter argument of
 * the first method.
 */
package t3.utils.query;

import com.mongodb.MongoExecutionTimeoutException;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.MongoIterable;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CountOptions;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.pmw.tinylog.Logger;

import app.utils.CollationParseException;
import app.utils.DocumentUtils;
import app.utils.connman.OpenConnection;
import t3.utils.json.JsonParseException2;
import t3.utils.json.JsonUtils;
import t3.utils.plan.ExplainOptions;
import t3.utils.plan.ExplainResult;
import t3.utils.mongo.ResponseChecker;

public class FindQuery extends CursorQuery {

    /**
     * Optional set carried with the query; each copy gets its own HashSet clone of it.
     */
    private Set flags;

    public static FindQuery forCollection(String dbName, String collName) {
        return new FindQuery(null, dbName, collName, null, null);
    }

    public static FindQuery forConnection(OpenConnection conn, String dbName, String collName) {
        return new FindQuery(conn, dbName, collName, null, null);
    }

    public static FindQuery forOptions(String dbName, String collName, CursorMethodList optionList) {
        return new FindQuery(null, dbName, collName, optionList, null);
    }

    public static FindQuery forOptionsAndFlags(String dbName, String collName, CursorMethodList options, Set flags) {
        return new FindQuery(null, dbName, collName, options, flags);
    }

    protected FindQuery(OpenConnection conn, String dbName, String collName, CursorMethodList optionList, Set flags) {
        super(conn, dbName, collName, optionList);
        this.flags = flags;
        setJson(StringUtils.trimToEmpty(toJson()));
    }

    @Override
    public BaseQuery appendMethod(CursorMethod m) {
        // When a non-primary method such as a sort is added to an empty query, an empty "find" is
        // put in front of it, so the query still begins with a filter holder.
        if (hasNoMethods() && !m.isPrimary()) {
            super.putMethod("find", new Document());
        }
        BaseQuery copy = super.appendMethod(m);
        // The JSON is refreshed after every append so that it follows the first method's filter.
        setJson(toJson());
        return copy;
    }

    // --- Convenience methods ---------------------------------------

    /**
     * Sets the "find" method with the filter and, if given, the projection.
     * @param filter Filter part.
     * @param projection Projection part. If null, only the filter is passed to the "find" method.
     * @return This FindQuery instance.
     */
    public FindQuery setFilterAndProjection(Document filter, Document projection) {
        // A null filter becomes an empty document, which matches every document, and a null
        // projection gives a one-argument find; for example (null, null) stores find with an empty
        // document.
        if (projection == null) {
            if (filter == null) {
                putMethod("find", new Document());
            } else {
                putMethod("find", filter);
            }
        } else {
            if (filter == null) {
                putMethod("find", new Document(), projection);
            } else {
                putMethod("find", filter, projection);
            }
        }
        return this;
    }

    public FindQuery setFilter(Document filter) {
        return setFilterAndProjection(filter, null);
    }

    public FindQuery setFilterAndProjectionJson(String filterJson, String projectionJson) throws JsonParseException2 {
        return setFilterAndProjection(JsonUtils.parseFilter(filterJson), JsonUtils.parseProjection(projectionJson));
    }

    public FindQuery setFilterJsonWithMode(String filterJson, String projectionJson, boolean autoTypeConversion) throws JsonParseException2 {
        return setFilterAndProjection(JsonUtils.parseFilterWithMode(filterJson, autoTypeConversion), JsonUtils.parseProjection(projectionJson));
    }

    public FindQuery setFilterJson(String json) throws JsonParseException2 {
        return setFilterAndProjectionJson(json, null);
    }

    public FindQuery setSort(Document sort) {
        // A null sort is ignored, which leaves any existing sort in place.
        if (sort != null) {
            putMethod("sort", sort);
        }
        return this;
    }

    public FindQuery setSortJson(String sortJson) throws JsonParseException2 {
        return setSort(JsonUtils.parseSort(sortJson));
    }

    public FindQuery setSkip(int skip) {
        // A value of zero or less is ignored, so this setter can't clear an earlier skip.
        if (skip > 0) {
            putMethod("skip", skip);
        }
        return this;
    }

    public FindQuery setLimit(int limit) {
        // A value of zero or less is ignored, so this setter can't clear an earlier limit.
        if (limit > 0) {
            putMethod("limit", limit);
        }
        return this;
    }

    public FindQuery setMaxTimeMs(long maxTimeMs) {
        // A value of zero or less is ignored and leaves any earlier maxTimeMS in place.
        if (maxTimeMs > 0) {
            putMethod("maxTimeMS", maxTimeMs);
        }
        return this;
    }

    public FindQuery setNoCursorTimeout(boolean noCursorTimeout) {
        // Boolean options are stored even when false, so buildIterable passes false to the
        // iterable explicitly.
        putMethod("noCursorTimeout", noCursorTimeout);
        return this;
    }

    public FindQuery setAllowPartialResults(boolean allowPartialResults) {
        putMethod("allowPartialResults", allowPartialResults);
        return this;
    }

    public FindQuery setBatchSize(int batchSize) {
        if (batchSize > 0) {
            putMethod("batchSize", batchSize);
        }
        return this;
    }

    /**
     * Sets the collation option to a method cache.
     * If the collation argument is null, then an existing method (if available) will be removed.
     * @param collation A mongo Collation object instance
     * @return The same FindQuery object containing the method (if not null argument).
     */
    public FindQuery setCollation(Collation collation) {
        String name = "collation";
        if (collation == null) {
            removeMethod(name);
        } else {
            putMethod(name, collation);
        }
        return this;
    }

    public FindQuery setHint(BsonValue hint) {
        if (hint != null) {
            putMethod("hint", hint);
        }
        return this;
    }

    public FindQuery setMax(Bson max) {
        if (max != null) {
            putMethod("max", max);
        }
        return this;
    }

    public FindQuery setMin(Bson min) {
        if (min != null) {
            putMethod("min", min);
        }
        return this;
    }

    public FindQuery setReturnKey(boolean returnKey) {
        putMethod("returnKey", returnKey);
        return this;
    }

    public FindQuery setShowRecordId(boolean showRecordId) {
        putMethod("showRecordId", showRecordId);
        return this;
    }

    public FindQuery setAllowDiskUse(boolean allowDiskUse) {
        putMethod("allowDiskUse", allowDiskUse);
        return this;
    }

    // ----- Property getters ------------------------------------------
    public Document getFilter() {
        // The filter is argument 0 of the find method and the projection is argument 1.
        return getMethodArg("find", 0, Document.class);
    }

    public Document getProjection() {
        return getMethodArg("find", 1, Document.class);
    }

    public boolean hasProjection() {
        // A missing projection and an empty one both count as no projection.
        return !DocumentUtils.nullToEmpty(getProjection()).isEmpty();
    }

    public Document getSort() {
        return getMethodArg("sort", 0, Document.class);
    }

    public boolean hasSort() {
        return !DocumentUtils.nullToEmpty(getSort()).isEmpty();
    }

    public int getSkip() {
        Number n = getMethodArg("skip", 0, Number.class);
        // A missing skip reads as 0, the same as no skip.
        return n != null ? n.intValue() : 0;
    }

    public int getLimit() {
        Number n = getMethodArg("limit", 0, Number.class);
        return n != null ? n.intValue() : 0;
    }

    public Optional getHint() {
        return Optional.ofNullable(getMethodArg("hint", 0, BsonValue.class));
    }

    /**
     * Retrieves the collation object from the collation method if the method
     * exists in the method list or null otherwise.
     */
    public Collation getCollation() {
        Optional<CursorMethod> o = findOption("collation");
        if (o.isPresent()) {
            Object collationArg = o.get().getArg(0);
            // A Document argument is parsed; if parsing fails, or if the argument is neither a
            // Document nor a Collation, null is returned just as if no collation were set.
            if (collationArg instanceof Document) {
                try {
                    return DocumentUtils.toCollation((Document) collationArg);
                } catch (CollationParseException ex) {
                    return null;
                }
            } else if (collationArg instanceof Collation) {
                return (Collation) collationArg;
            }
        }
        return null;
    }

    @Override
    public Set getFlags() {
        return flags;
    }

    public boolean isAllowDiskUse() {
        Optional<CursorMethod> opt = findOption("allowDiskUse");
        if (opt.isPresent()) {
            // Only the first allowDiskUse method is read; with none the result is false.
            return opt.get().getArgAs(0, Boolean.class);
        }
        return false;
    }

// Helpers

    private Optional<CursorMethod> findOption(String name) {
        Objects.requireNonNull(name);
        // Returns the first match in list order.
        return methodStream().filter(opt -> name.equals(opt.getName())).findFirst();
    }

    @Override
    public void applyNoCursorTimeout() {
        // Only an iterable that already exists is changed; after closeCursor, the rebuilt iterable
        // takes noCursorTimeout from the method list alone.
        MongoIterable iterable = getIterable();
        if (! (iterable instanceof FindIterable)) {
            Logger.debug("MongoIterable object is not FindIterable. Cannot set no timeout option");
            return;
        }
        // This overrides a noCursorTimeout value already set on the iterable
        ((FindIterable)iterable).noCursorTimeout(true);
    }

    @Override
    protected void buildIterable() {
        MongoCollection c = getCollection();
        Document filter = DocumentUtils.nullToEmpty(getFilter());
        Document projection = DocumentUtils.nullToEmpty(getProjection());
        Document sort = DocumentUtils.nullToEmpty(getSort());
        // Base settings come from the getters, with null filter, projection and sort turned into
        // empty documents. The loop below then reapplies the methods in list order, so a later
        // method of the same kind replaces an earlier value.
        FindIterable iterable = c.find(filter)
                .projection(projection)
                .sort(sort)
                .limit(getLimit())
                .skip(getSkip());
        methodStream().forEach(option -> {
            String name = option.getName();
            // These names are accepted but do nothing beyond a log line.
            if ("_addSpecial".equals(name) || "addOption".equals(name)
                    || "pretty".equals(name) || "readPref".equals(name)
                    || "showDiskLoc".equals(name)) {
                Logger.debug("Deprecated and/or removed method call: " + name);
            }
            else if ("batchSize".equals(name)) {
                // setIterable later overrides this with the batchSize field whenever that field is
                // positive.
                iterable.batchSize(option.getNumberArg(0).intValue());
            } else if ("hint".equals(name)) {
                BsonValue h = option.getArgAs(0, BsonValue.class);
                // A document hint is an index key pattern and a string hint is an index name; any
                // other BSON type is rejected.
                if (h instanceof BsonDocument) {
                    iterable.hint((Bson) h);
                } else if (h instanceof BsonString) {
                    iterable.hintString(((BsonString) h).getValue());
                } else {
                    throw new IllegalArgumentException("The hint must either be an index name or an index specification document");
                }
            } else if ("limit".equals(name)) {
                int value = option.getNumberArg(0).intValue();
                Logger.debug("Overriding limit value. Limit in query: {}, limit in this method: {}", getLimit(), value);
                iterable.limit(value);
            } else if ("allowDiskUse".equals(name)) {
                iterable.allowDiskUse((Boolean) option.getArgAs(0, Boolean.class));
            } else if ("max".equals(name)) {
                iterable.max((Bson) option.getArgAs(0, Document.class));
            } else if ("maxTimeMS".equals(name)) {
                iterable.maxTime(option.getNumberArg(0).longValue(), TimeUnit.MILLISECONDS);
            } else if ("min".equals(name)) {
                iterable.min((Bson) option.getArgAs(0, Document.class));
            } else if ("skip".equals(name)) {
                int value = option.getNumberArg(0).intValue();
                Logger.debug("Overriding skip value. Skip in query: {}, skip in this method: {}", getSkip(), value);
                iterable.skip(value);
            } else if ("snapshot".equals(name)) {
                // Deprecated method
                Logger.warn("Deprecated method call: " + name);
            } else if ("sort".equals(name)) {
                Document value = option.getArgAs(0, Document.class);
                Logger.debug("Overriding sort value. Sort in query: {}, sort in this method: {}", getSort(), value);
                iterable.sort(value);
            } else if ("noCursorTimeout".equals(name)) {
                iterable.noCursorTimeout(option.getArgAs(0, Boolean.class));
            } else if ("allowPartialResults".equals(name)) {
                iterable.partial(option.getArgAs(0, Boolean.class));
            } else if ("collation".equals(name)) {
                Object o = option.getArg(0);
                if (o instanceof Document) {
                    try {
                        // A collation document that fails to parse is dropped without notice,
                        // leaving the iterable without a collation.
                        iterable.collation(DocumentUtils.toCollation((Document) o));
                    } catch (CollationParseException ex) {
                        // ignore this argument
                    }
                } else if (o instanceof Collation) {
                    iterable.collation((Collation) o);
                }
            } else if ("returnKey".equals(name)) {
                iterable.returnKey(option.getArgAs(0, Boolean.class));
            } else if ("showRecordId".equals(name)) {
                iterable.showRecordId(option.getArgAs(0, Boolean.class));
            } else {
                // Any method name not handled above stops the build with an exception.
                throw new IllegalArgumentException("Invalid cursor method '" + name + "'.");
            }
        });
        // This resumes after a close: with skip 10 and 25 documents consumed, the new cursor skips
        // 35 and continues at the 36th match.
        if (consumedCount > 0) {
            iterable.skip(this.getSkip() + consumedCount);
        }
        if (getLimit() > 0) {
            // MongoDB treats limit 0 as no limit, so with limit 50 and 50 consumed the Math.max
            // below gives 0; the empty $in filter is what makes the rebuilt cursor return nothing.
            if (consumedCount >= this.getLimit()) {
                // Every document within the limit was already read, so the rebuilt cursor matches none.
                iterable.filter(new Document("_id", new Document("$in", Collections.emptyList())));
            }
            // With limit 50 and 20 consumed the new limit is 30. These calls run after the method
            // loop, so when they run they replace any skip or limit set there.
            iterable.limit(Math.max(0, this.getLimit() - consumedCount));
        }
        // setIterable also applies the batchSize field to the new iterable.
        setIterable(iterable);
    }

    /**
     * A 'count' operation that will throw an error when the timeout is exceeded.
     * @param timeout The timeout to apply to the count query in milliseconds.
     * @return The number or records counted.
     */
    @Override
    public long countWithTimeout(long timeout) throws MongoExecutionTimeoutException {
        // Counts with the filter, skip and limit only; a timeout of 0, as passed by count(), sets
        // no server time limit.
        return getCollection().countDocuments(getFilter(), new CountOptions()
                .limit(getLimit())
                .skip(getSkip())
                .maxTime(timeout, TimeUnit.MILLISECONDS));
    }

    @Override
    public ExplainResult explain(ExplainOptions explainOptions) {
        MongoDatabase db = getDatabase();
        Document dbResponse = db.runCommand(buildExplainCommand(explainOptions));
        // A failed response is only logged, and its document is still passed to ExplainResult.
        if (!ResponseChecker.isOk(dbResponse)) {
            Logger.warn("Failed to retrieve explain result for aggregation pipeline");
        }
        return ExplainResult.fromResponse(dbResponse, getConnection().getServerInfo());
    }

    private Document buildExplainCommand(ExplainOptions explainOptions) {
        // The collection name and the find filter must both be set or requireNonNull throws; skip
        // and limit are always sent, even when they are 0.
        Document nestedCommand = new Document("find", Objects.requireNonNull(getCollectionName()))
                .append("filter", Objects.requireNonNull(getFilter()))
                .append("skip", getSkip())
                .append("limit", getLimit());
        // skip the projection, sort, collation, hint and allowDiskUse options if not set
        if (getProjection() != null) {
            nestedCommand.append("projection", getProjection());
        }
        if (getSort() != null) {
            nestedCommand.append("sort", getSort());
        }
        if (getCollation() != null) {
            nestedCommand.append("collation", getCollation().asDocument());
        }
        getHint().ifPresent(v -> nestedCommand.append("hint", v));
        if (isAllowDiskUse()) {
            nestedCommand.append("allowDiskUse", true);
        }
        // The find command is nested under "explain", with the requested verbosity beside it.
        Document explainCommand = new Document("explain", nestedCommand)
                .append("verbosity", explainOptions.getVerbosity());
        return explainCommand;
    }

//// -- Override Object class methods ------------------------------------------

    @Override
    protected boolean isComplete() {
        // Completeness also requires the first method to be primary.
        return super.isComplete() && firstMethod().isPrimary();
    }

    @Override
    public String toString() {
        // An empty query prints as find(), so it still reads as a call.
        return super.toString() + (hasNoMethods() ? "find()" : "");
    }

    /**
     * Returns a copy of this query with its own copy of the flags.
     * @return A copy of this FindQuery object.
     * @throws java.lang.CloneNotSupportedException
     */
    protected FindQuery copyWithFlags() throws CloneNotSupportedException {
        FindQuery result = (FindQuery) super.copyState();
        // The flag set is cloned so the copy can change its flags without touching this query's;
        // null stays null.
        result.flags = flags == null ? null : (Set) ((HashSet)flags).clone();
        return result;
    }

    @Override
    public String toJson() {
        // The result is the first method's filter argument as JSON, or {} when there is no method
        // or the method has no arguments.
        CursorMethod m = firstMethod();
        if (m == null || m.argCount() == 0) {
            return "{}";
        }
        Document filter = m.getArgAs(0, Document.class);
        return DocumentUtils.toJson(filter);
    }

    @Override
    protected CursorQuery copyState() throws CloneNotSupportedException {
        // copyState, copyBase and clone all lead here, so each copy path copies the flags and also
        // resets the cursor state.
        return copyWithFlags();
    }

    @Override
    protected BaseQuery copyBase() throws CloneNotSupportedException {
        return copyWithFlags();
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return copyWithFlags();
    }
}
