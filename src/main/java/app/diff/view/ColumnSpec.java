package app.diff.view;

import java.util.Arrays;
import java.util.List;

/**
 * The layout of the compare trees: the columns they show (key, value, type) and the kinds of
 * difference their rows are marked with.
 */
class ColumnSpec {

    static final String KEY = "key";
    static final String VALUE = "value";
    static final String TYPE = "type";
    static final String NO_DIFF = "noDiff";
    static final String DIFFERING = "differing";
    static final String MATCH_FIELDS = "matchFields";
    static final String SOURCE_ONLY = "sourceOnly";
    static final String TARGET_ONLY = "targetOnly";

    private final List<String> parts;

    ColumnSpec(String... parts) {
        this.parts = Arrays.asList(parts);
    }

    /** Whether the layout has the column or marks the kind of difference. */
    boolean has(String part) {
        return parts.contains(part);
    }
}
