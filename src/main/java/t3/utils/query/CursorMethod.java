package t3.utils.query;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bson.BsonString;
import org.bson.Document;
import org.bson.conversions.Bson;

import com.mongodb.client.model.Collation;

import app.utils.DocumentUtils;

/**
 * One method of a query's cursor chain, such as find({...}) or sort({...}): a name and its
 * arguments in call order.
 */
public class CursorMethod {

    private final String name;
    private final List<Object> args;

    public CursorMethod(String name, Object... args) {
        this.name = Objects.requireNonNull(name);
        this.args = Arrays.asList(args);
    }

    public String getName() {
        return name;
    }

    /**
     * The primary method opens the chain ("find"); every other method is an option applied to it.
     */
    public boolean isPrimary() {
        return "find".equals(name);
    }

    public int argCount() {
        return args.size();
    }

    /**
     * Returns the argument at the position, or null when the method has fewer arguments.
     */
    public Object getArg(int pos) {
        return pos < args.size() ? args.get(pos) : null;
    }

    public <T> T getArgAs(int pos, Class<T> type) {
        return type.cast(getArg(pos));
    }

    public Number getNumberArg(int pos) {
        return (Number) getArg(pos);
    }

    private static String argToString(Object arg) {
        if (arg instanceof Document) {
            return DocumentUtils.toJson((Document) arg);
        } else if (arg instanceof Bson) {
            return ((Bson) arg).toBsonDocument().toJson();
        } else if (arg instanceof Collation) {
            return ((Collation) arg).asDocument().toJson();
        } else if (arg instanceof BsonString) {
            return '"' + ((BsonString) arg).getValue() + '"';
        } else if (arg instanceof String) {
            return '"' + (String) arg + '"';
        }
        return String.valueOf(arg);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        CursorMethod other = (CursorMethod) obj;
        return name.equals(other.name) && args.equals(other.args);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, args);
    }

    /**
     * Shell form of the call, e.g. sort({"a": 1}).
     */
    @Override
    public String toString() {
        return name + "(" + args.stream().map(CursorMethod::argToString).collect(Collectors.joining(", ")) + ")";
    }
}
