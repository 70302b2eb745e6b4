/*
 * Converts the option tree into a BSON document and checks the geo options in a fixed order,
 * returning the first problem as a message, or empty when every check passes. The whole-number
 * ranges are tested first through checkRange. Next comes the check that min, max and bucketSize
 * are numbers, so the casts in the bound and size tests after it cannot fail. Options that are
 * absent are not checked.
 */
package t3.eldanex.gui.index.validation;

import java.util.Optional;

import org.bson.Document;

import app.utils.document.RootNode;
import t3.utils.stream.CommandBuilder;

/**
 * Checks the geo index options: the 2dsphere version is 1 to 3, bits 1 to 32, the lower bound
 * below the upper bound, and the bucket size above 0.
 */
public final class GeoIndexValidator {

    private GeoIndexValidator() {
    }

    public static Optional<String> validate(RootNode root) {
        Document options = CommandBuilder.toDocument(root);
        Optional<String> error = checkRange(options, "2dsphereIndexVersion", 1, 3, "The 2dsphere index version");
        if (error.isEmpty()) {
            error = checkRange(options, "bits", 1, 32, "The bit precision");
        }
        if (error.isPresent()) {
            return error;
        }
        for (String option : new String[]{"min", "max", "bucketSize"}) {
            if (options.containsKey(option) && !(options.get(option) instanceof Number)) {
                return Optional.of("The option \"" + option + "\" must be a number.");
            }
        }
        // Both bounds are compared as doubles, and equal bounds fail, so min 0 with max 0 gives
        // this message.
        if (options.containsKey("min") && options.containsKey("max")
                && ((Number) options.get("min")).doubleValue() >= ((Number) options.get("max")).doubleValue()) {
            return Optional.of("The lower bound must be less than the upper bound.");
        }
        if (options.containsKey("bucketSize") && ((Number) options.get("bucketSize")).doubleValue() <= 0) {
            return Optional.of("The bucket size must be greater than 0.");
        }
        return Optional.empty();
    }

    /**
     * An absent option passes. A present one is cut to an int before the range test, so 3.7 counts
     * as 3 and passes for the 2dsphere version, while a string fails.
     */
    private static Optional<String> checkRange(Document options, String option, int min, int max, String label) {
        if (options.containsKey(option)) {
            Object value = options.get(option);
            if (!(value instanceof Number) || ((Number) value).intValue() < min || ((Number) value).intValue() > max) {
                return Optional.of(label + " must be a whole number from " + min + " to " + max + ".");
            }
        }
        return Optional.empty();
    }
}
