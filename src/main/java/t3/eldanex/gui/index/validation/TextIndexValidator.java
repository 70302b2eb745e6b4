/*
 * Converts the option tree to a document and checks the text options in a fixed order, returning
 * the message of the first failing check. Absent options pass, so an empty document gives empty.
 */
package t3.eldanex.gui.index.validation;

import java.util.Map;
import java.util.Optional;

import org.bson.Document;

import app.utils.document.RootNode;
import t3.utils.stream.CommandBuilder;

/**
 * Checks the text index options: languages are text, the version is 1 to 3, and weights are
 * numbers from 1 to 99999.
 */
public final class TextIndexValidator {

    private TextIndexValidator() {
    }

    public static Optional<String> validate(RootNode root) {
        Document options = CommandBuilder.toDocument(root);
        for (String option : new String[]{"default_language", "language_override"}) {
            if (options.containsKey(option) && !(options.get(option) instanceof String)) {
                return Optional.of("The option \"" + option + "\" must be a string.");
            }
        }
        if (options.containsKey("textIndexVersion")) {
            Object version = options.get("textIndexVersion");
            // The version is cut to an int before the range test, so 3.9 passes as 3 and 0.5 fails
            // as 0.
            if (!(version instanceof Number) || ((Number) version).intValue() < 1 || ((Number) version).intValue() > 3) {
                return Optional.of("The text index version must be 1, 2 or 3.");
            }
        }
        if (options.containsKey("weights")) {
            Object weights = options.get("weights");
            if (!(weights instanceof Document)) {
                return Optional.of("The weights must be a document of field names and numbers.");
            }
            for (Map.Entry<String, Object> weight : ((Document) weights).entrySet()) {
                Object value = weight.getValue();
                // Weights are compared as doubles, so 1.5 passes while 0.5 or 100000 fail. An
                // empty weights document has no entries and passes.
                if (!(value instanceof Number) || ((Number) value).doubleValue() < 1 || ((Number) value).doubleValue() > 99999) {
                    return Optional.of("The weight of \"" + weight.getKey() + "\" must be a number from 1 to 99999.");
                }
            }
        }
        return Optional.empty();
    }
}
