package t3.eldanex.gui.validator;

import java.util.Optional;
import java.util.function.Supplier;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoDatabase;

import app.utils.connman.OpenConnection;

/**
 * Reading a collection's validation rules (the "validator" option of its listCollections entry)
 * when its validator is copied along with the collection.
 */
public final class ValidatorHelper {

    private ValidatorHelper() {
    }

    /**
     * @return what the code gives, or the fallback when reading from the server fails
     */
    public static <T> T getOrDefault(Supplier<T> code, T fallback) {
        try {
            return code.get();
        } catch (RuntimeException e) {
            Logger.debug(e, "Could not read the validation options");
            return fallback;
        }
    }

    /**
     * @return the collection's validator, or empty when the collection has none (or is not there)
     */
    public static Optional<Document> getValidatorOptions(MongoDatabase database, String collection) {
        Document info = database.listCollections().filter(new Document("name", collection)).first();
        Document options = info == null ? null : info.get("options", Document.class);
        return options == null ? Optional.empty() : Optional.ofNullable(options.get("validator", Document.class));
    }

    /**
     * Whether the collection's options can be read on the connection (the collection is there and
     * the user may list it); reading fails otherwise.
     */
    public static boolean isCollectionAllowed(OpenConnection connection, String database, String collection) {
        return connection.getDatabase(database).listCollections().filter(new Document("name", collection))
                .first() != null;
    }
}
