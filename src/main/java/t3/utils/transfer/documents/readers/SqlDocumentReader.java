package t3.utils.transfer.documents.readers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bson.Document;
import org.bson.types.Decimal128;

import app.utils.document.RootNode;
import convert.veltavio.ConversionOptions;
import t3.utils.dataio.imports.source.DocumentCursor;
import t3.utils.dataio.imports.source.DocumentSource;
import t3.utils.export.strategy.BadFieldStrategy;
import t3.utils.export.strategy.NullStrategy;
import t3.utils.format.json.parser.JsonParser;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.connection.SqlConnectionSource;
import t3.veltavio.db.RowCursor;
import t3.veltavio.expression.Query;
import t3.veltavio.mapping.NamedFieldDescriptor;
import t3.veltavio.model.Cell;
import t3.veltavio.model.Row;
import t3.veltavio.sql.Dialect;

/**
 * Reads the rows of a SQL table as documents: each field spec takes one column into a field of
 * its preferred type; the conversion options say what becomes of null and unconvertible values
 * and whether dotted names make sub-documents.
 */
public class SqlDocumentReader implements DocumentSource {

    private static final int BATCH_SIZE = 1000;

    private SqlConnection connection;
    /** Where the connection comes from when it is opened on {@link #open}; null when given. */
    private SqlConnectionSource connectionSource;
    private final String catalog;
    private final String schema;
    private final String table;
    private final List<NamedFieldDescriptor> fields;
    private final ConversionOptions options;
    private final int limit;
    private RowCursor rows;

    /**
     * @param fields the columns to read, each a {@link NamedFieldDescriptor}: the column is its
     *               path, the field its name
     * @param limit  the most rows to read; -1 reads them all
     */
    public SqlDocumentReader(SqlConnection connection, String catalog, String schema, String table, List fields,
            ConversionOptions options, int limit) {
        this.connection = connection;
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.fields = new ArrayList<>(fields);
        this.options = options;
        this.limit = limit;
    }

    /**
     * A reader through a connection of the source, taken when the reader is opened.
     */
    public static SqlDocumentReader fromSource(SqlConnectionSource connectionSource, String catalog, String schema,
            String table, List fields, ConversionOptions options, int limit) {
        SqlDocumentReader reader = new SqlDocumentReader(null, catalog, schema, table, fields, options, limit);
        reader.connectionSource = connectionSource;
        return reader;
    }

    @Override
    public void open(Consumer statusConsumer) {
        if (statusConsumer != null) {
            statusConsumer.accept("Reading " + getDisplayString());
        }
        if (connection == null) {
            try {
                connection = connectionSource.getConnectionHandle();
            } catch (Exception e) {
                throw new IllegalStateException("Could not connect to " + connectionSource.getConnectionInfo(), e);
            }
        }
        List<String> columns = new ArrayList<>();
        for (NamedFieldDescriptor field : fields) {
            columns.add(field.getPath());
        }
        Dialect dialect = connection.createStatementBuilder();
        dialect.setQualifiers(catalog, schema);
        Query query = Query.ofColumns(columns).setAlias(table).setLimit(limit);
        rows = connection.openCursor(dialect.build(query).toSqlString(), BATCH_SIZE);
    }

    @Override
    public void close() throws Exception {
        if (rows != null) {
            rows.close();
            rows = null;
        }
        if (connectionSource != null && connection != null) {
            connection = null;
            connectionSource.release();
        }
    }

    /** The number of rows is not counted in advance. */
    @Override
    public long getDocumentCount() {
        return -1;
    }

    @Override
    public String getDisplayString() {
        return table;
    }

    @Override
    public DocumentCursor createCursor() {
        return new RowDocumentCursor(this);
    }

    /**
     * The document of a row. A null cell is stored as null or left out; a cell that can't be
     * converted to the field's type is stored as null, left out or stops the import.
     */
    Document toDocument(Row row) {
        Document document = new Document();
        for (NamedFieldDescriptor field : fields) {
            Cell cell = row.getCell(field.getPath());
            Object value;
            if (cell == null || cell.getValue() == null) {
                if (options.getNullStrategy() == NullStrategy.OMIT) {
                    continue;
                }
                value = null;
            } else {
                try {
                    value = convert(cell, field);
                } catch (RuntimeException e) {
                    if (options.getBadFieldStrategy() == BadFieldStrategy.FAIL) {
                        throw new IllegalStateException("Column " + field.getPath() + " can't be read as "
                                + field.getFieldType() + ": " + e.getMessage(), e);
                    }
                    if (options.getBadFieldStrategy() == BadFieldStrategy.SKIP) {
                        continue;
                    }
                    value = null;
                }
            }
            put(document, field.getName(), value);
        }
        return document;
    }

    private Object convert(Cell cell, NamedFieldDescriptor field) {
        if (field.getFieldType() == null) {
            return cell.getValue();
        }
        switch (field.getFieldType()) {
            case STRING:
                return cell.getString();
            case NUMBER:
                return cell.getDouble();
            case NUMBER_INT:
                return cell.getInteger();
            case NUMBER_LONG:
                return cell.getLong();
            case NUMBER_DECIMAL:
                return Decimal128.parse(cell.getString());
            case BOOLEAN:
                return cell.getBoolean();
            case DATE:
                return cell.getDate(connection.getMetadata());
            case ARRAY:
            case DOCUMENT:
                // a JSON array is kept as the array
                return Document.parse("{\"v\": " + cell.getString() + "}").get("v");
            default:
                return cell.getValue();
        }
    }

    /** Dotted names make sub-documents when the options allow them. */
    private void put(Document document, String name, Object value) {
        if (!options.isAllowSubDocuments() || !name.contains(".")) {
            document.put(name, value);
            return;
        }
        String[] parts = name.split("\\.");
        Document parent = document;
        for (int i = 0; i < parts.length - 1; i++) {
            Object child = parent.get(parts[i]);
            if (!(child instanceof Document)) {
                child = new Document();
                parent.put(parts[i], child);
            }
            parent = (Document) child;
        }
        parent.put(parts[parts.length - 1], value);
    }

    /** Turns the rows of the reader into document trees, counting them. */
    private static final class RowDocumentCursor implements DocumentCursor {
        private final SqlDocumentReader reader;
        private long transferred;

        RowDocumentCursor(SqlDocumentReader reader) {
            this.reader = reader;
        }

        @Override
        public boolean hasNext() {
            return reader.rows.hasNext();
        }

        @Override
        public RootNode next() {
            transferred++;
            return JsonParser.toTree(reader.toDocument(reader.rows.nextRow()));
        }

        @Override
        public long getTransferred() {
            return transferred;
        }
    }
}
