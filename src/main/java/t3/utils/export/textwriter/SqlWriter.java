/*
 * Emits SQL text for a sequence of documents. The first document after construction or close
 * triggers writeHeader, which writes a header comment, an optional dialect preamble, and optional
 * DROP TABLE and CREATE TABLE statements. After that, each document becomes one INSERT.
 * writeHeader builds the dialect, table definition and compiled insert command, and every later
 * writeDocument call shares them until close clears them. When the converter turns a field that
 * has a value into NULL, the loss is reported in a comment above that INSERT.
 */
package t3.utils.export.textwriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import convert.veltavio.SqlCommand;
import convert.veltavio.SqlFragment;
import t3.veltavio.sql.Dialect;
import app.veltavio.tosql.SqlColumn;
import app.veltavio.tosql.TableDefinition;
import app.veltavio.tosql.SqlType;
import app.veltavio.tosql.SqlValue;
import app.utils.AppInfo;
import app.utils.document.DocNode;
import app.utils.document.RootNode;
import t3.utils.export.SqlColumnMapping;
import t3.utils.export.columns.ColumnItem;
import t3.utils.export.columns.FieldTreeEntry;
import t3.utils.export.formatoptions.SqlOptions;

public final class SqlWriter implements ExportWriter {
    private final SqlOptions options;
    /**
     * Free text placed in the header comment; a blank value adds nothing.
     */
    private final String comment;
    private Dialect statementBuilder = null;
    private Appendable out;
    /**
     * Compiled once in writeHeader and reused for each INSERT until close.
     */
    private SqlCommand insert;
    private TableDefinition table;

    public SqlWriter(String comment,
                     SqlOptions options) {
        this.comment = comment;
        this.options = options;
    }

    @Override
    public void start(Appendable out) {
        this.out = out;
    }

    @Override
    public void close() {
        //
        // Start with a new table the next time a document is written!
        //
        this.statementBuilder = null;
        // All three fields are cleared together, because writeHeader uses only statementBuilder to
        // decide whether the rest is ready.
        this.insert = null;
        this.table = null;
    }

    private List<FieldTreeEntry> getColumns() {
        List<FieldTreeEntry> entries = new ArrayList<>();
        if (this.options.selectedFieldTree != null) {
            entries = this.options.selectedFieldTree.getCheckedLeaves();
        } else if (this.options.fieldTree != null) {
            entries = this.options.fieldTree.getCheckedLeaves();
        }
        return entries;
    }

    @Override
    public void writeDocument(RootNode doc) throws IOException {
        final List<SqlValue> values = new ArrayList<>();
        final StringBuilder warnings = new StringBuilder();

        this.writeHeader(this.out);

        List<FieldTreeEntry> columns = this.getColumns();
        for (int i = 0; i < columns.size(); i++) {
            // When an auto-increment primary_key column was added first, table column indices are
            // shifted by one, so field 0 maps to table column 1.
            final SqlColumn col = this.table.getColumns().get(i + (this.options.addPrimaryKey ? 1 : 0));
            final DocNode column = doc.findByPath(columns.get(i).getPath());
            // If the path is missing from the document, column is null and is passed to the
            // converter as is.
            final SqlValue sqlValue = app.veltavio.tosql.ValueConverter.convert(col.getType(), column);

            // A NULL result counts as truncation only when the source field exists and holds a
            // value, so missing or already-null fields raise no warning.
            if (sqlValue.getValue() == null && column != null && column.getValue() != null) {
                // This is a conversion NULL!
                warnings
                        .append(" *     - Truncation to NULL while exporting field ")
                        .append("at '").append(column.getPath()).append("' of MongoDB type ")
                        .append("'").append(column.getType()).append("' to SQL column ")
                        .append("'").append(col.getName()).append("' of type ")
                        .append("'").append(col.getType().toNativeDisplayString(this.options.getTarget())).append("'!\n");
            }

            values.add(sqlValue);
        }


        if (warnings.length() > 0) {
            this.out.append("/* CONVERSION WARNING!\n");
            // Field paths and column names may contain the comment terminator, which would end the
            // block early, so they are escaped.
            this.out.append(escapeComment(warnings.toString()));
            this.out.append("*/\n");
        }
        // Values follow the column-name order given to insertInto. The generated key is not among
        // them, so the database fills it.
        this.out.append(this.insert.compile(values).toSqlString());
    }

    private void writeHeader(Appendable appendable) throws IOException {
        // A non-null dialect means the header has already been written for the current table.
        if (this.statementBuilder != null) {
            return;
        }

        try {
            this.statementBuilder = new Dialect(this.options.getTarget());
            this.table = new TableDefinition(this.options.tableName);
            final List<String> colNames = new ArrayList<>();
            SqlColumn pk = null;

            // A generated key is always the first table column, which is why writeDocument offsets
            // column indices by one.
            if (this.options.addPrimaryKey) {
                pk = table.addColumn("primary_key", SqlType.INT64);
                pk.setAutoIncrement(true);
                pk.setNullable(false);
            }

            for (FieldTreeEntry entry : this.getColumns()) {
                // Only ColumnItem entries carry a field, a mapping and a column name; other leaves
                // get no table column.
                if (!(entry instanceof ColumnItem)) {
                    continue;
                }
                DocNode field = ((ColumnItem) entry).getField();
                SqlColumnMapping sqlCol = ((ColumnItem) entry).getMapping();
                String newColumnName = ((ColumnItem) entry).getColumnName();
                int number = 2;
                // Clashing names get a suffix built from the mapping name: if 'price' is taken,
                // the loop tries price_2, then price_3, until one is free.
                while (this.table.hasColumn(newColumnName)) {
                    newColumnName = sqlCol.name + "_" + number;
                    number++;
                }
                colNames.add(newColumnName);

                final SqlColumn col = this.table.addColumn(newColumnName, sqlCol.type);
                // Without a generated key, a field named _id becomes the non-nullable primary key;
                // if several match, the last one is used.
                if (field.getName().equals("_id") && !this.options.addPrimaryKey) {
                    // this is the primary key
                    col.setNullable(false);
                    pk = col;
                }
            }

            // TODO this doesn't work with multi-field keys
            if (pk != null) {
                // set primary key
                this.table.setPrimaryKey(pk.getName());
            }

            // Blank schema or catalog entries become null here, so they count as absent below.
            String schema = StringUtils.trimToNull(this.options.schema);
            String catalog = StringUtils.trimToNull(this.options.catalog);
            // MySQL qualifies tables by catalog only. SQL Server and Sybase use catalog and schema
            // together, but only when a schema is given. Every other database uses the schema
            // alone.
            if (this.options.databaseType.isMySQL()) {
                this.statementBuilder.setQualifiers(catalog, null);
            } else if (this.options.databaseType.isMSSQL() || this.options.databaseType.isSybase()) {
                if (schema == null) {
                    this.statementBuilder.setQualifiers(null, null);
                } else {
                    this.statementBuilder.setQualifiers(catalog, schema);
                }
            } else {
                this.statementBuilder.setQualifiers(null, schema);
            }

            this.statementBuilder.addTable(this.table);
            appendable.append("/*\n");
            appendable.append("    This file was automatically generated by ").append(AppInfo.getName()).append(".\n\n");
            if (!StringUtils.isBlank(this.comment)) {
                appendable.append("    ").append(escapeComment(this.comment)).append("\n\n");
            }
            appendable.append("    Warnings about type conversion issues are stored as comments above the\n");
            appendable.append("    corresponding INSERT statement of each document.\n");
            appendable.append("*/\n\n\n");


            if (this.statementBuilder.getPreamble().isPresent()) {
                appendable.append(((SqlFragment) this.statementBuilder.getPreamble().get()).toSqlString());
            }

            if (this.options.dropTable) {
                appendable.append(this.statementBuilder.dropTableStatement(this.table.getName(), false, false, true).toSqlString());
            }

            if (this.options.createTable) {
                appendable.append(this.statementBuilder.createTableStatement(this.table.getName()).toSqlString());
            }

            // The deduplicated names collected above make up the INSERT column list, in the order
            // the table columns were added.
            this.insert = this.statementBuilder.insertInto(this.table.getName(), colNames);
        } catch (Exception e) {
            // The dialect was already set, so without this reset the next call would skip the
            // header and use a half-built table; clearing it makes the next document try again.
            this.close();
            throw e;
        }
    }

    private String escapeComment(String comment) {
        // escape interior comment terminator sequences
        return comment.replace("*/", "*\\/");
    }

    @Override
    public String getDisplayString() {
        return "SQL writer";
    }
}
