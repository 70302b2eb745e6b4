package t3.utils.shell.json.writer;


import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

/**
 * Writes BSON values (documents, arrays and single values) as JSON text in the given mode.
 */
public class CodeGenerator {

    private final JsonWriterSettings settings;

    public CodeGenerator(JsonMode mode) {
        this.settings = JsonWriterSettings.builder().outputMode(mode).build();
    }

    /**
     * @return the value as JSON; a value that is not a document is written as it appears as the
     *         value of a document field
     */
    public String toJson(Object value) {
        if (value instanceof Document) {
            return ((Document) value).toJson(settings);
        }
        String wrapped = new Document("v", value).toJson(settings);
        // {"v": <value>} : take the value between the first colon and the closing brace
        return wrapped.substring(wrapped.indexOf(':') + 1, wrapped.lastIndexOf('}')).trim();
    }
}
