package convert.veltavio;


import org.bson.Document;

import com.google.gson.JsonElement;

/**
 * For document and array fields: JSON values (or JSON text) become embedded documents or arrays.
 */
class CollectionTypeConverter extends ValueConverter {
    @Override
    public Object convertJson(JsonElement element) {
        return parseJson(element);
    }

    @Override
    public Object convertString(String value) {
        return value == null ? null : parseJson(com.google.gson.JsonParser.parseString(value));
    }

    /**
     * An object becomes a Document, an array a List of values, and anything else its plain value.
     */
    static Object parseJson(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        // wrapped in a document, so arrays and plain values parse like objects
        Document wrapper = Document.parse("{\"v\": " + element + "}");
        Object value = wrapper.get("v");
        return value;
    }
}
