/*
 * Mutable query description with fluent setters. It is built from at least one result column, and
 * can then be given an alias, a type expression and a row limit, each setter returning the same
 * object.
 */
package t3.veltavio.expression;

import java.util.List;

import org.apache.commons.lang3.Validate;

public class Query {
    public String alias;
    public List columns;
    public Expression type;
    /**
     * Stays -1 until setLimit is called; setLimit accepts any int without checks.
     */
    public int limit = -1;

    public static Query of(String... columns) {
        // List.of rejects null names, and a call with no arguments reaches the empty-list check in
        // ofColumns.
        return ofColumns(List.of(columns));
    }

    public static Query ofColumns(List columns) {
        if (columns.isEmpty()) {
            throw new IllegalArgumentException("A query requires at least one result column.");
        } else {
            Query query = new Query();
            // Copying keeps later changes to the caller's list out of the query; List.copyOf also
            // rejects null entries and makes the stored list unmodifiable.
            query.columns = List.copyOf(columns);
            return query;
        }
    }

    public Query setAlias(String alias) {
        Validate.notNull(alias);
        this.alias = alias;
        return this;
    }

    public Query setType(Expression type) {
        this.type = type;
        return this;
    }

    public Query setLimit(int limit) {
        this.limit = limit;
        return this;
    }
}
