package t3.utils.schema;

import java.util.HashMap;
import java.util.Map;

import app.utils.document.FieldType;

/**
 * Kept on a field of a scanned schema: how often each type was seen for that field in the
 * scanned documents.
 */
public class FieldAnnotation {

    /** The number of documents in which the field had each type. */
    public final Map<FieldType, Long> typeCounts = new HashMap<>();
}
