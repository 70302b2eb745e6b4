/*
 * Reads and writes values of any BSON type as JSON, by putting the value into a one-field document
 * under the key "v" and taking it out again.
 */
package t3.utils.docsview.editors.helpers;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonParseException;
import org.bson.json.JsonWriterSettings;

import t3.utils.docsview.editors.ValidationResult;

/**
 * Values of any type written as (extended) JSON, such as 12, "text", {"a": 1} or
 * {"$oid": "..."}.
 */
public class ExtendedTextHelper extends BinaryEditorDialogBase {

    private static final JsonWriterSettings SETTINGS = JsonWriterSettings.builder()
            .outputMode(JsonMode.RELAXED).build();

    @Override
    public ValidationResult parse(String text) {
        try {
            // The wrapping lets any JSON value go through Document.parse: text 12 becomes the
            // Integer 12. Empty text gives {"v": }, which fails and yields the error.
            return new ValidationResult(Document.parse("{\"v\": " + text + "}").get("v"), null);
        } catch (JsonParseException | IllegalArgumentException e) {
            return new ValidationResult(null, "Not a valid JSON value: " + e.getMessage());
        }
    }

    @Override
    public String format(Object value) {
        // new Document("v", 12) gives {"v": 12}. The first colon is the one after the key, so the
        // cut leaves "12".
        String json = new Document("v", value).toJson(SETTINGS);
        // Cut the wrapping {"v": ...} off again.
        return json.substring(json.indexOf(':') + 1, json.lastIndexOf('}')).trim();
    }
}
