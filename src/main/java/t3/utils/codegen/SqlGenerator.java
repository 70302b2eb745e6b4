/*
 * Translates a find query into one SELECT statement, with clauses in SELECT, FROM, WHERE, ORDER
 * BY, LIMIT, OFFSET order. conditions and condition walk the filter recursively, with each key
 * giving one predicate and the predicates joined by AND. The value and string overrides make every
 * literal SQL-quoted instead of the base class's JSON-like form.
 */
package t3.utils.codegen;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bson.BsonRegularExpression;
import org.bson.Document;

import app.utils.DocumentUtils;
import app.utils.Feature;
import t3.utils.query.FindQuery;

/**
 * The query as a SQL SELECT statement: the projection gives the columns, the filter the WHERE
 * clause, the sort the ORDER BY, limit and skip LIMIT and OFFSET. Filter operators that SQL has no
 * counterpart for are kept as comments.
 */
public class SqlGenerator extends CodeGenerator {

    private static final Map<String, String> COMPARISONS = Map.of("$eq", "=", "$ne", "<>", "$gt", ">", "$gte", ">=",
            "$lt", "<", "$lte", "<=");

    public SqlGenerator() {
        super("SQL", Feature.SQL_QUERY);
    }

    @Override
    protected String comment(String text) {
        return "-- " + text;
    }

    @Override
    protected String string(String s) {
        // Single quotes are doubled, which is the SQL escape; backslashes and newlines are kept as
        // they are. For example O'Brien becomes 'O''Brien'.
        return "'" + s.replace("'", "''") + "'";
    }

    @Override
    protected String generateFind(FindQuery query) {
        StringBuilder sb = new StringBuilder("SELECT ");
        List<String> columns = new ArrayList<>();
        if (query.hasProjection()) {
            query.getProjection().forEach((field, include) -> {
                // A field is a column unless its value is 0 or false. For example {name: 1, _id:
                // 0} gives SELECT name, while a projection of only exclusions leaves the list
                // empty and falls back to *.
                if (!(include instanceof Number && ((Number) include).intValue() == 0) && !Boolean.FALSE.equals(include)) {
                    columns.add(name(field));
                }
            });
        }
        sb.append(columns.isEmpty() ? "*" : String.join(", ", columns));
        sb.append("\nFROM ").append(name(query.getCollectionName()));
        Document filter = orEmpty(query.getFilter());
        if (!filter.isEmpty()) {
            sb.append("\nWHERE ").append(conditions(filter, " AND "));
        }
        if (query.hasSort()) {
            // Only a negative number gives DESC; 1, strings or any other value give ASC. For
            // example {age: -1, name: 1} becomes ORDER BY age DESC, name ASC.
            sb.append("\nORDER BY ").append(query.getSort().entrySet().stream()
                    .map(e -> name(e.getKey()) + (e.getValue() instanceof Number && ((Number) e.getValue()).intValue() < 0 ? " DESC" : " ASC"))
                    .collect(Collectors.joining(", ")));
        }
        if (query.getLimit() > 0) {
            sb.append("\nLIMIT ").append(query.getLimit());
        }
        if (query.getSkip() > 0) {
            sb.append("\nOFFSET ").append(query.getSkip());
        }
        return sb.append(";").toString();
    }

    private String conditions(Map<String, Object> filter, String joiner) {
        List<String> parts = new ArrayList<>();
        filter.forEach((key, value) -> parts.add(condition(name(key), value)));
        return String.join(joiner, parts);
    }

    private String condition(String key, Object value) {
        // name leaves $and and $or unquoted, because $ may start a plain name. Each list element
        // is a sub-filter whose keys are ANDed, and the elements are joined by the operator: [{a:
        // 1}, {b: 2}] under $or gives (a = 1 OR b = 2).
        if ("$and".equals(key) || "$or".equals(key)) {
            String joiner = "$and".equals(key) ? " AND " : " OR ";
            return "(" + ((List<?>) value).stream().map(v -> conditions((Map<String, Object>) v, " AND "))
                    .collect(Collectors.joining(joiner)) + ")";
        }
        if (key.startsWith("$")) {
            // Other top-level operators become a comment plus 1 = 1, an always-true predicate that
            // keeps the surrounding AND chain valid.
            return "/* " + key + " has no SQL counterpart */ 1 = 1";
        }
        if (value instanceof BsonRegularExpression) {
            return "/* " + key + ": $regex has no SQL counterpart */ 1 = 1";
        }
        // Only the first key decides whether the value is an operator document. A plain value or
        // sub-document becomes an equality: {age: 30} gives age = 30, and {x: null} gives x IS
        // NULL.
        if (!(value instanceof Map) || ((Map<?, ?>) value).isEmpty()
                || !((Map<String, ?>) value).keySet().iterator().next().startsWith("$")) {
            return value == null ? key + " IS NULL" : key + " = " + value(value);
        }
        List<String> parts = new ArrayList<>();
        ((Map<String, Object>) value).forEach((op, arg) -> {
            // In SQL nothing compares equal to NULL, so $eq and $ne with null become IS NULL and
            // IS NOT NULL instead of = NULL.
            if (arg == null && ("$eq".equals(op) || "$ne".equals(op))) {
                parts.add(key + ("$eq".equals(op) ? " IS NULL" : " IS NOT NULL"));
            } else if (COMPARISONS.containsKey(op)) {
                // Several operators on one field are ANDed: {age: {$gte: 18, $lt: 65}} gives age
                // >= 18 AND age < 65.
                parts.add(key + " " + COMPARISONS.get(op) + " " + value(arg));
            } else if (("$in".equals(op) || "$nin".equals(op)) && ((List<?>) arg).stream().anyMatch(BsonRegularExpression.class::isInstance)) {
                parts.add("/* " + key + ": $regex has no SQL counterpart */ 1 = 1");
            } else if ("$in".equals(op) || "$nin".equals(op)) {
                parts.add(key + ("$in".equals(op) ? " IN (" : " NOT IN (")
                        + ((List<?>) arg).stream().map(this::value).collect(Collectors.joining(", ")) + ")");
            } else {
                parts.add("/* " + key + ": " + op + " has no SQL counterpart */ 1 = 1");
            }
        });
        return String.join(" AND ", parts);
    }

    /** A field or collection name, in double quotes (its own doubled) when it is no plain word or field path (a space, a dash). */
    private static String name(String name) {
        return name.matches("[A-Za-z_$][\\w$.]*") ? name : "\"" + name.replace("\"", "\"\"") + "\"";
    }

    @Override
    protected String value(Object v) {
        // Booleans become TRUE or FALSE, a nested Document its JSON as a quoted string, a date its
        // ISO-8601 instant quoted by string, and null becomes NULL.
        if (v instanceof Boolean) {
            return ((Boolean) v) ? "TRUE" : "FALSE";
        }
        if (v instanceof Document) {
            return string(DocumentUtils.toJson((Document) v));
        }
        if (v instanceof Date) {
            return date(((Date) v).toInstant().toString());
        }
        return v == null ? "NULL" : v instanceof Number ? v.toString() : string(String.valueOf(v));
    }
}
