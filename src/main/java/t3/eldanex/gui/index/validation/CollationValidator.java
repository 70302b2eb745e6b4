package t3.eldanex.gui.index.validation;

import java.util.Optional;

import org.bson.Document;

import app.utils.DocumentUtils;
import app.utils.document.DocObject;
import t3.utils.stream.CommandBuilder;

/**
 * Checks a collation document: it names a locale, and each other field holds a value the server
 * takes (strength 1 to 5, caseFirst upper, lower or off ...).
 */
public final class CollationValidator {

    private CollationValidator() {
    }

    public static Optional<String> validate(DocObject collation) {
        Document document = CommandBuilder.toDocument(collation);
        if (!(document.get("locale") instanceof String)) {
            return Optional.of("The collation needs a locale, such as \"en\" or \"simple\".");
        }
        try {
            DocumentUtils.toCollation(document);
        } catch (RuntimeException e) {
            return Optional.of("The collation is not valid: " + e.getMessage());
        }
        return Optional.empty();
    }
}
