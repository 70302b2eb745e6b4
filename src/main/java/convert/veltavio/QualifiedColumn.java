/*
 * Holds a schema, table and column name as an immutable, serializable value that compares equal by
 * all three parts. Schema and table may be null; the column may not. Callers can trim it into a
 * normalized copy or render it as one dotted SQL name.
 */
package convert.veltavio;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Container of three strings: schema, table, column.
 */
public final class QualifiedColumn implements Serializable {
    private final String schema;
    private final String table;
    private final String column;

    /**
     * Constructor for a new QualifiedColumn.
     *
     * @param schema a schema
     * @param table a table
     * @param column a column (not nullable)
     */
    @SuppressWarnings("ConstantConditions")
    public QualifiedColumn(String schema, String table, String column) {
        // Throws NullPointerException on a null column before any field is set.
        Preconditions.checkNotNull(column);
        this.schema = schema;
        this.table = table;
        this.column = column;
    }

    public QualifiedColumn trimmed() {
        // trimToNull turns blank parts into null, so a column made only of spaces makes the new
        // constructor throw.
        return new QualifiedColumn(StringUtils.trimToNull(schema), StringUtils.trimToNull(table), StringUtils.trimToNull(column));
    }

    public String getSchema() {
        return schema;
    }

    public String getTable() {
        return table;
    }

    public String getColumn() {
        return column;
    }

    public String qualifiedName() {
        // The schema and table part comes from SqlNames.qualify; the column is appended as is
        // after a dot.
        return SqlNames.qualify(getSchema(), getTable()) + "." + getColumn();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        QualifiedColumn that = (QualifiedColumn) o;
        return new EqualsBuilder()
                .append(this.schema, that.schema)
                .append(this.table, that.table)
                .append(this.column, that.column)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal instances always produce
        // equal hash codes.
        return new HashCodeBuilder(17, 37)
                .append(this.schema)
                .append(this.table)
                .append(this.column)
                .toHashCode();
    }
}
