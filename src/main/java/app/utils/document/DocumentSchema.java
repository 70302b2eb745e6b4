package app.utils.document;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.math3.util.Pair;

import convert.veltavio.ConversionOptions;

/**
 * Checks, before any row is read, the documents an import will build under its conversion
 * options: within one document no two fields may have the same name.
 */
public class DocumentSchema {

    private final ConversionOptions options;

    public DocumentSchema(ConversionOptions options) {
        this.options = options;
    }

    /**
     * Registers one document, given by its named fields in order; throws IllegalArgumentException
     * when a name repeats.
     */
    public void register(List<? extends Pair<String, ?>> fields) {
        Set<String> names = new HashSet<>();
        for (Pair<String, ?> field : fields) {
            if (!names.add(field.getKey())) {
                throw new IllegalArgumentException("More than one object has a field with key \"" + field.getKey() + "\"");
            }
        }
    }
}
