package t3.eldanex.gui.validation;

import java.util.Optional;
import java.util.concurrent.Callable;

import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ValidationAction;
import com.mongodb.client.model.ValidationLevel;
import com.mongodb.client.model.ValidationOptions;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.connman.OpenConnection;
import t3.utils.connman.version.MongoServerVersion;

/**
 * Reads the schema validation rules of a collection and tells whether a server takes them.
 */
public final class ValidationHelper {

    /** Schema validation came with MongoDB 3.2. */
    private static final MongoServerVersion VALIDATION_VERSION = MongoServerVersion.ofMajorMinor(3, 2);

    private ValidationHelper() {
    }

    /**
     * The result of the call, or the default when it throws (the error is logged).
     */
    public static <T> T callOrDefault(Callable<T> call, T defaultValue) {
        try {
            return call.call();
        } catch (Exception e) {
            Logger.warn(e, "Could not read the validation settings");
            return defaultValue;
        }
    }

    /**
     * Whether the server of the connection takes validation rules. The database and collection
     * name the collection the rules would go to.
     */
    public static boolean isValidatorSupported(OpenConnection connection, String database, String collection) {
        return connection.supports(VALIDATION_VERSION);
    }

    /**
     * The validator, level and action of the collection, or empty when it has no validator.
     */
    public static Optional<ValidationOptions> getValidationOptions(MongoDatabase database, String collection) {
        Document info = database.listCollections().filter(Filters.eq("name", collection)).first();
        if (info == null) {
            return Optional.empty();
        }
        Document options = info.get("options", Document.class);
        if (options == null || options.get("validator") == null) {
            return Optional.empty();
        }
        ValidationOptions result = new ValidationOptions().validator(options.get("validator", Document.class));
        if (options.getString("validationLevel") != null) {
            result.validationLevel(ValidationLevel.fromString(options.getString("validationLevel")));
        }
        if (options.getString("validationAction") != null) {
            result.validationAction(ValidationAction.fromString(options.getString("validationAction")));
        }
        return Optional.of(result);
    }
}
