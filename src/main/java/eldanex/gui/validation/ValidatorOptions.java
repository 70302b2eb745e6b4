/*
 * Holds a collection validator with its level and action. Static helpers decide whether a database
 * or collection may carry a validator, and read the current validator back from the server. The
 * instance fields start at strict, error and no validator; isDefault and sameAs compare against
 * those defaults and against other instances.
 */
package eldanex.gui.validation;

import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ValidationAction;
import com.mongodb.client.model.ValidationLevel;
import com.mongodb.client.model.ValidationOptions;

import java.util.Optional;
import java.util.function.Supplier;

import org.bson.BsonDocument;
import org.bson.Document;

import app.utils.connman.OpenConnection;
import t3.utils.connman.version.MongoServerVersion;

public class ValidatorOptions {

    public BsonDocument validator = null;
    public String validationLevel = ValidationConstants.LEVELS[1];//strict
    public String validationAction = ValidationConstants.ACTIONS[0];//error
    public Throwable error = null;

    /**
     * Throws IllegalArgumentException on a null argument rather than returning false.
     */
    public static boolean isDatabaseAllowed(final OpenConnection connection, final String databaseName) {
        if (connection == null || databaseName == null) {
            throw new IllegalArgumentException();
        }

        return isUserDatabase(connection, databaseName);
    }

    public static boolean isCollectionAllowed(final OpenConnection connection, final String databaseName, final String collectionName) {
        if (connection == null || databaseName == null || collectionName == null) {
            throw new IllegalArgumentException();
        }

        // Names starting with system. are refused; for example, system.views in test is not
        // allowed, while orders is, provided the server passes the version check.
        if (!isUserDatabase(connection, databaseName)) {
            return false;
        }

        if (collectionName.startsWith("system.")) {
            return false;
        }

        return true;
    }

    /**
     * Returns an Optional of the driver's ValidationOptions, which is empty when the collection is
     * missing, has no options, or has no validator or an empty one.
     */
    public static Optional getValidatorOptions(final MongoDatabase database, final String collectionName) {
        if (database == null || collectionName == null) {
            throw new IllegalArgumentException();
        }

        final Document result = database.listCollections()
                .filter(Filters.eq("name", collectionName))
                .first();

        if (result == null || result.get("options") == null) {
            return Optional.empty();
        }

        final Document options = result.get("options", Document.class);
        final Document validator = options.get("validator", Document.class);

        if (validator == null || validator.isEmpty()) {
            return Optional.empty();
        }

        final String validationLevelStr = options.get("validationLevel", String.class);
        final String validationActionStr = options.get("validationAction", String.class);

        // A missing level or action falls back to strict and error, matching this class's field
        // defaults.
        final ValidationLevel validationLevel = validationLevelStr == null ? ValidationLevel.STRICT
                : ValidationLevel.fromString(validationLevelStr);

        final ValidationAction validationAction = validationActionStr == null ? ValidationAction.ERROR
                : ValidationAction.fromString(validationActionStr);

        final ValidationOptions validationOptions = new ValidationOptions().validator(validator)
                .validationLevel(validationLevel)
                .validationAction(validationAction);

        return Optional.of(validationOptions);
    }

    /**
     * Returns the supplier's value, or defaultValue if it throws any Exception; Errors still
     * propagate.
     */
    public static Object getOrDefault(Supplier supplier, Object defaultValue) {
        try {
            return supplier.get();
        } catch (Exception e) {
            return defaultValue;
        }
    }

    private static boolean isUserDatabase(final OpenConnection connection, final String databaseName) {
        // Needs a server version of at least 3.6 and excludes admin, local and config; for
        // example, test on a 3.4 server gives false.
        return connection.getServerVersion().isAtLeast(MongoServerVersion.ofMajorMinor(3, 6))
                && !"admin".equals(databaseName)
                && !"local".equals(databaseName)
                && !"config".equals(databaseName);
    }

    /**
     * True only for action error, level strict and no validator; an empty validator document
     * counts as non-default.
     */
    public boolean isDefault() {
        if (this.validationAction.equals(ValidationConstants.ACTIONS[0])
                && this.validationLevel.equals(ValidationConstants.LEVELS[1])
                && this.validator == null) {
            return true;
        }
        return false;
    }

    /**
     * Level and action must match first. When both have validators, their JSON texts are compared;
     * when the other has none, a null or empty validator here matches. For example, this {}
     * against the other's null gives true, while this null against a non-null validator gives
     * false.
     */
    public boolean sameAs(ValidatorOptions options) {
        //check validationAction and validationLevel
        if (!validationAction.equals(options.validationAction) || !validationLevel.equals(options.validationLevel)) {
            return false;
        }

        //if the other options have a validator
        if (options.validator != null) {
            //if this options contain validator
            if (validator != null) {
                return validator.toJson().equals(options.validator.toJson());
            }
        } else {
            // When the other side has no validator, a missing or empty validator here matches.
            if (validator == null || validator.isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
