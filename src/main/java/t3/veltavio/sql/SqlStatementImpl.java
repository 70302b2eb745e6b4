/*
 * Finished SQL fragment that holds the text built by SqlTemplateImpl.compile, together with the
 * template it came from.
 */
package t3.veltavio.sql;

import convert.veltavio.SqlFragment;

class SqlStatementImpl implements SqlFragment {
    final StringBuilder builder;
    final SqlTemplateImpl template;

    SqlStatementImpl(SqlTemplateImpl template, StringBuilder builder) {
        this.template = template;
        this.builder = builder;
    }

    @Override
    public String toSqlString() {
        return this.builder.toString();
    }

    @Override
    public String toString() {
        // Only toString adds the square brackets; toSqlString gives the bare text.
        return "[" + this.toSqlString() + "]";
    }
}
