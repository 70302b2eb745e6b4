/*
 * Builds a SQL command as text containing placeholder markers, then compiles it by putting
 * formatted values in their place. Callers append SQL and markers in order, may set a type key,
 * and then call compile with one value per marker. The dialect supplies the SQL type names for
 * that key and formats each value. The template's own text is never changed, so compile can be
 * called again with other values.
 */
package t3.veltavio.sql;

import com.google.common.base.Preconditions;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import convert.veltavio.SqlCommand;
import convert.veltavio.SqlFragment;
import app.veltavio.tosql.SqlValue;
import app.utils.TextUtils;

final class SqlTemplateImpl implements SqlCommand {
    private final StringBuilder sqlBuilder = new StringBuilder();
    private final Dialect dialect;
    /**
     * Empty until setTypeKey is called; compile passes it to dialect.getSqlTypes.
     */
    private String typeKey = "";
    /**
     * compile finds markers by searching the text for this string, so the random UUID makes a
     * clash with appended SQL unlikely; the marker is 51 characters long.
     */
    final String placeholder = "t3_placeholder_" + UUID.randomUUID().toString();

    public SqlTemplateImpl(Dialect dialect) {
        Preconditions.checkNotNull(dialect);
        this.dialect = dialect;
    }

    public void appendSql(String sql) {
        Preconditions.checkNotNull(sql);
        this.sqlBuilder.append(sql);
    }

    protected void appendPlaceholder() {
        this.sqlBuilder.append(this.placeholder);
    }

    @Override
    public String toSqlString() {
        return this.sqlBuilder.toString();
    }

    @Override
    public SqlFragment compile(List values) {
        Preconditions.checkNotNull(values);
        // The loop below copies the text between successive positions, so it needs them in
        // ascending order.
        Queue placeholderPositions = new LinkedList(TextUtils.indexesOf(this.sqlBuilder.toString(), this.placeholder));
        // The counts must match exactly; for example, three markers and two values throw before
        // anything is formatted.
        if (placeholderPositions.size() != values.size()) {
            throw new IllegalArgumentException("You need to provide values for all " + placeholderPositions.size() + " parameters to instantiate the query: " + this.toSqlString());
        } else {
            List sqlTypes = this.dialect.getSqlTypes(this.typeKey);
            boolean useSqlTypes = true;
            // A type count that differs from the value count is not fatal: a warning is logged and
            // every value is formatted with an empty type name.
            if (sqlTypes.size() != values.size()) {
                Logger.warn("Migration to SQL: sql types and parameters have different sizes.");
                useSqlTypes = false;
            }

            // replace each placeholder in order with the formatted value
            StringBuilder result = new StringBuilder();
            int copiedUpTo = 0;

            for(int index = 0; index < values.size(); ++index) {
                SqlValue value = (SqlValue)values.get(index);
                int position = ((Integer)placeholderPositions.poll()).intValue();
                // Copies the SQL from the end of the previous marker up to this one; for example,
                // a marker at 10 copies characters 0 to 9 and sets copiedUpTo to 61.
                result.append(this.sqlBuilder.subSequence(copiedUpTo, position));
                copiedUpTo = position + this.placeholder.length();
                String sqlType = "";
                if (useSqlTypes) {
                    sqlType = (String)sqlTypes.get(index);
                }

                result.append(this.dialect.formatValue(value, sqlType));
            }

            // Appends any SQL after the last marker; with no values, this copies the whole text.
            if (copiedUpTo < this.sqlBuilder.length()) {
                result.append(this.sqlBuilder.subSequence(copiedUpTo, this.sqlBuilder.length()));
            }

            // Only the new builder goes into the statement, so sqlBuilder keeps its markers for
            // later compiles.
            return new SqlStatementImpl(this, result);
        }
    }

    public void setTypeKey(String typeKey) {
        this.typeKey = typeKey;
    }
}
