package t3.utils.json;

import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.bson.codecs.DocumentCodec;
import org.bson.types.ObjectId;

import t3.utils.format.json.parser.JsonParser;

/**
 * Reads the filter, projection and sort texts of a find query. A blank text means the part is not
 * given (null); any other text must be one document.
 */
public class JsonUtils {

    /** Parts of a query, as counted by {@link JsonParseException2}. */
    private static final int FILTER = 0;
    private static final int PROJECTION = 1;
    private static final int SORT = 2;

    private JsonUtils() {
    }

    public static Document parseFilter(String json) throws JsonParseException2 {
        return parse(json, FILTER);
    }

    /**
     * Parses the filter; with autoTypeConversion, string values that are valid ObjectId hex
     * strings become ObjectIds.
     */
    public static Document parseFilterWithMode(String json, boolean autoTypeConversion) throws JsonParseException2 {
        Document filter = parse(json, FILTER);
        if (autoTypeConversion && filter != null) {
            convertObjectIds(filter);
        }
        return filter;
    }

    public static Document parseProjection(String json) throws JsonParseException2 {
        return parse(json, PROJECTION);
    }

    public static Document parseSort(String json) throws JsonParseException2 {
        return parse(json, SORT);
    }

    public static void validateQuery(String json) throws JsonParseException2 {
        parse(json, FILTER);
    }

    public static void validateProjection(String json) throws JsonParseException2 {
        parse(json, PROJECTION);
    }

    public static void validateSort(String json) throws JsonParseException2 {
        parse(json, SORT);
    }

    private static Document parse(String json, int part) throws JsonParseException2 {
        if (json == null || json.isBlank()) {
            return null;
        }
        try {
            // strict: text after the document is an error
            new JsonParser().validate(json, true, true);
        } catch (JsonParseException2 e) {
            throw new JsonParseException2(e.getMessage(), json, e.getOffset(), part, e.getCause());
        }
        // a UUID stays binary, as the collection writes it
        return Document.parse(json, new DocumentCodec());
    }

    private static void convertObjectIds(Map<String, Object> doc) {
        for (Map.Entry<String, Object> e : doc.entrySet()) {
            e.setValue(convertValue(e.getValue()));
        }
    }

    private static Object convertValue(Object value) {
        if (value instanceof String && ObjectId.isValid((String) value)) {
            return new ObjectId((String) value);
        } else if (value instanceof Document) {
            convertObjectIds((Document) value);
        } else if (value instanceof List) {
            List<Object> list = (List<Object>) value;
            list.replaceAll(JsonUtils::convertValue);
        }
        return value;
    }
}
