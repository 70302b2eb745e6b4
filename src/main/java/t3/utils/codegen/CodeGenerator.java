package t3.utils.codegen;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bson.BsonRegularExpression;
import org.bson.Document;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;
import org.eclipse.swt.widgets.Shell;

import app.utils.AppInfo;
import app.utils.Feature;
import t3.utils.query.CursorQuery;
import t3.utils.query.FindQuery;

/**
 * Writes a query as source code of one language. Values of documents are written in the
 * language's own literals through {@link #value(Object)}, whose parts the languages override.
 */
public abstract class CodeGenerator {

    private final String name;
    private final Feature feature;

    /**
     * @param feature the licensed feature the language needs, or null when it is always available
     */
    protected CodeGenerator(String name, Feature feature) {
        this.name = name;
        this.feature = feature;
    }

    public String getName() {
        return name;
    }

    public boolean isAvailable() {
        return feature == null || AppInfo.hasFeature(feature);
    }

    /**
     * Like {@link #isAvailable()}, telling the user when the edition lacks the language.
     */
    public boolean checkAvailable(Shell shell) {
        return feature == null || AppInfo.checkFeature(shell, feature);
    }

    /**
     * The code of the query; "" for no query.
     */
    public String generateCode(CursorQuery query) {
        if (query == null) {
            return "";
        }
        if (query instanceof FindQuery) {
            return generateFind((FindQuery) query);
        }
        return comment(query.toString());
    }

    protected abstract String generateFind(FindQuery query);

    /** A line comment of the language. */
    protected String comment(String text) {
        return "// " + text;
    }

    /**
     * The connection string of the query's connection, or a placeholder for the user to fill in.
     */
    protected static String uri(CursorQuery query) {
        String uri = query.getConnection() == null ? "" : query.getConnection().getUri();
        return uri == null || uri.isEmpty() ? "mongodb://<host>:<port>" : uri;
    }

    /** The value as a literal of the language. */
    protected String value(Object v) {
        if (v == null) {
            return nullLiteral();
        } else if (v instanceof Map) {
            return mapOpen() + ((Map<?, ?>) v).entrySet().stream()
                    .map(e -> string(String.valueOf(e.getKey())) + keySeparator() + value(e.getValue()))
                    .collect(Collectors.joining(", ")) + mapClose();
        } else if (v instanceof List) {
            return listOpen() + ((List<?>) v).stream().map(this::value).collect(Collectors.joining(", ")) + listClose();
        } else if (v instanceof Boolean) {
            return booleanLiteral((Boolean) v);
        } else if (v instanceof Decimal128) {
            return decimal(v.toString());
        } else if (v instanceof Number) {
            return v.toString();
        } else if (v instanceof ObjectId) {
            return objectId(((ObjectId) v).toHexString());
        } else if (v instanceof Date) {
            return date(((Date) v).toInstant().toString());
        } else if (v instanceof BsonRegularExpression) {
            return regex(((BsonRegularExpression) v).getPattern(), ((BsonRegularExpression) v).getOptions());
        }
        return string(String.valueOf(v));
    }

    protected String mapOpen() {
        return "{";
    }

    protected String mapClose() {
        return "}";
    }

    protected String keySeparator() {
        return ": ";
    }

    protected String listOpen() {
        return "[";
    }

    protected String listClose() {
        return "]";
    }

    protected String nullLiteral() {
        return "null";
    }

    protected String booleanLiteral(boolean b) {
        return String.valueOf(b);
    }

    protected String objectId(String hex) {
        return "ObjectId(" + string(hex) + ")";
    }

    /** A Decimal128 number, given as its decimal text. */
    protected String decimal(String text) {
        return text;
    }

    protected String date(String iso) {
        return string(iso);
    }

    /** A regular expression; the options are its flag letters, such as "i". */
    protected String regex(String pattern, String options) {
        return "/" + pattern + "/" + options;
    }

    /** A double-quoted string literal. */
    protected String string(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r") + '"';
    }

    /** The document or an empty one. */
    protected static Document orEmpty(Document doc) {
        return doc == null ? new Document() : doc;
    }
}
