/*
 * Reads the options of a find command document held by QueryCommand, each getter looking up one
 * key of getCommand(). Document-valued options come back as the stored Document or null, numeric
 * ones through number(), which accepts any Number type, and boolean flags through
 * Document.getBoolean. Only the collation and the hint are converted, into driver types.
 */
package t3.utils.shell.model;

import java.util.Optional;

import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.Document;
import org.bson.conversions.Bson;

import com.mongodb.client.model.Collation;

import app.utils.CollationParseException;
import app.utils.DocumentUtils;

/**
 * A find command, {find: "c", filter: {...}, projection: {...}, sort: {...}, skip: n, limit: n,
 * ...}. Options the command does not carry are empty.
 */
public class FindCommand extends QueryCommand {

    public FindCommand(String database, Document command) {
        super(database, command);
    }

    public Document getFilter() {
        // Document.get with a class casts the stored value, so null means the command has no
        // filter entry.
        return getCommand().get("filter", Document.class);
    }

    public Document getProjection() {
        return getCommand().get("projection", Document.class);
    }

    public Document getSort() {
        return getCommand().get("sort", Document.class);
    }

    /** 0 when absent. */
    public int getSkip() {
        // A Double 10.7 gives 10, since intValue truncates; a skip stored as the string "10" is no
        // Number and gives 0.
        return number("skip").map(Number::intValue).orElse(0);
    }

    /** 0 (no limit) when absent. */
    public int getLimit() {
        return number("limit").map(Number::intValue).orElse(0);
    }

    public Optional<Long> getMaxTimeMs() {
        return number("maxTimeMS").map(Number::longValue);
    }

    public Optional<Boolean> getNoCursorTimeout() {
        // Document.getBoolean casts the stored value, so an absent flag gives empty while true and
        // false come back as stored.
        return Optional.ofNullable(getCommand().getBoolean("noCursorTimeout"));
    }

    public Optional<Boolean> getAllowPartialResults() {
        return Optional.ofNullable(getCommand().getBoolean("allowPartialResults"));
    }

    public Optional<Integer> getBatchSize() {
        return number("batchSize").map(Number::intValue);
    }

    /**
     * Empty also when the collation document does not parse.
     */
    public Optional<Collation> getCollation() {
        Document collation = getCommand().get("collation", Document.class);
        if (collation == null) {
            return Optional.empty();
        }
        try {
            return Optional.of(DocumentUtils.toCollation(collation));
        } catch (CollationParseException e) {
            return Optional.empty();
        }
    }

    /**
     * An index name gives a BsonString, an index specification a BsonDocument.
     */
    public Optional<BsonValue> getHint() {
        Object hint = getCommand().get("hint");
        if (hint instanceof String) {
            return Optional.of(new BsonString((String) hint));
        } else if (hint instanceof Document) {
            return Optional.of(DocumentUtils.toBsonDocument((Document) hint));
        }
        // Any other hint type, such as a number, or no hint at all, gives empty.
        return Optional.empty();
    }

    public Optional<Bson> getMax() {
        return Optional.ofNullable(getCommand().get("max", Document.class));
    }

    public Optional<Bson> getMin() {
        return Optional.ofNullable(getCommand().get("min", Document.class));
    }

    public Optional<Boolean> getReturnKey() {
        return Optional.ofNullable(getCommand().getBoolean("returnKey"));
    }

    public Optional<Boolean> getShowRecordId() {
        return Optional.ofNullable(getCommand().getBoolean("showRecordId"));
    }

    private Optional<Number> number(String key) {
        Object value = getCommand().get(key);
        // Accepts Integer, Long or Double alike; null or a non-numeric value gives empty, which
        // the callers turn into their default.
        return value instanceof Number ? Optional.of((Number) value) : Optional.empty();
    }
}
