/*
 * Each check converts a document tree with CommandBuilder, walks the result and returns the
 * message of the first rule that fails, or empty when none does. validateFields reads the key
 * document and validateOptions reads the options document.
 */
package t3.eldanex.gui.index.validation;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.bson.Document;

import app.utils.document.RootNode;
import t3.utils.connman.version.MongoServerVersion;
import t3.utils.stream.CommandBuilder;

/**
 * Checks the keys and the general options of an index before it is sent to the server.
 */
public final class IndexValidator {

    /**
     * Typed as Object so that contains can take a key's raw value of any type; a number or a
     * document is simply not found.
     */
    private static final Set<Object> KEY_TYPES = Set.of("text", "2d", "2dsphere", "hashed");

    private static final Set<String> BOOLEAN_OPTIONS = Set.of("unique", "sparse", "hidden", "background");

    private IndexValidator() {
    }

    /**
     * Every key is 1 or -1 (ascending, descending) or one of "text", "2d", "2dsphere", "hashed";
     * an index has at most one hashed key, and wildcard keys ($**) need MongoDB 4.2.
     */
    public static Optional<String> validateFields(RootNode root, MongoServerVersion serverVersion) {
        // A tree with no keys gives an empty document and fails here, so the loop below always
        // sees at least one key.
        Document keys = CommandBuilder.toDocument(root);
        if (keys.isEmpty()) {
            return Optional.of("The index needs at least one field.");
        }
        int hashed = 0;
        for (Map.Entry<String, Object> key : keys.entrySet()) {
            Object value = key.getValue();
            // Any numeric type counts, so 1, 1L and 1.0 all equal 1 as doubles, while 0 or 2 fall
            // through to the key-type test and fail.
            boolean direction = value instanceof Number
                    && (((Number) value).doubleValue() == 1 || ((Number) value).doubleValue() == -1);
            if (!direction && !KEY_TYPES.contains(value)) {
                return Optional.of("The field \"" + key.getKey() + "\" has the invalid value " + value
                        + ". Use 1, -1, \"text\", \"2d\", \"2dsphere\" or \"hashed\".");
            }
            // Hashed keys are only counted here, so an invalid value later in the loop is reported
            // before the hashed limit. Two hashed keys give a count of 2 and fail after the loop.
            if ("hashed".equals(value)) {
                hashed++;
            }
            // With no known server version this check is skipped and $** passes; against a 4.0
            // server it fails.
            if (key.getKey().contains("$**") && serverVersion != null
                    && !serverVersion.isAtLeast(MongoServerVersion.ofMajorMinor(4, 2))) {
                return Optional.of("Wildcard indexes require a MongoDB server of version 4.2 or higher.");
            }
        }
        if (hashed > 1) {
            return Optional.of("An index can have only one hashed field.");
        }
        return Optional.empty();
    }

    /**
     * The name is text, unique, sparse, hidden and background are true or false, and
     * expireAfterSeconds is a whole number of 0 or more.
     */
    public static Optional<String> validateOptions(RootNode root) {
        Document options = CommandBuilder.toDocument(root);
        Object name = options.get("name");
        // A missing name gives null and passes.
        if (name != null && !(name instanceof String)) {
            return Optional.of("The index name must be a string.");
        }
        // Set.of has no fixed iteration order, so when two boolean options are wrong, either one
        // may be the one reported.
        for (String option : BOOLEAN_OPTIONS) {
            if (options.containsKey(option) && !(options.get(option) instanceof Boolean)) {
                return Optional.of("The option \"" + option + "\" must be true or false.");
            }
        }
        if (options.containsKey("expireAfterSeconds")) {
            Object expireAfter = options.get("expireAfterSeconds");
            // Only Integer or Long pass, so 3600.0 held as a double fails even though it is whole,
            // and -1 fails the sign test.
            if (!(expireAfter instanceof Integer || expireAfter instanceof Long) || ((Number) expireAfter).longValue() < 0) {
                return Optional.of(getInvalidExpireAfterMessage());
            }
        }
        if (options.containsKey("partialFilterExpression") && !(options.get("partialFilterExpression") instanceof Document)) {
            return Optional.of("The partial filter expression must be a document.");
        }
        return Optional.empty();
    }

    /**
     * The message validateOptions returns when expireAfterSeconds is not a whole number of 0 or
     * more.
     */
    public static String getInvalidExpireAfterMessage() {
        return "Expire after must be a whole number of seconds, 0 or more.";
    }
}
