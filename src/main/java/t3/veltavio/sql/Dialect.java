package t3.veltavio.sql;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import convert.veltavio.SqlCommand;
import convert.veltavio.SqlFormat;
import convert.veltavio.SqlFragment;
import app.veltavio.tosql.SqlColumn;
import app.veltavio.tosql.SqlType;
import app.veltavio.tosql.SqlValue;
import app.veltavio.tosql.TableDefinition;
import app.veltavio.tosql.ValueVisitor;
import t3.veltavio.expression.ColumnName;
import t3.veltavio.expression.ColumnSelection;
import t3.veltavio.expression.Expression;
import t3.veltavio.expression.ExpressionList;
import t3.veltavio.expression.Query;

/**
 * Writes statements in the SQL of one database: its identifier quotes, column types and literals,
 * and the qualifiers (catalog and schema) of the tables. The DDL statements are made from the
 * tables added to it; each statement ends with ";" and a line break, as in a script.
 */
public class Dialect {

    private final SqlFormat format;
    private String catalog;
    private String schema;
    private final Map<String, TableDefinition> tables = new LinkedHashMap<>();
    private final Map<String, List<String>> sqlTypes = new HashMap<>();

    public Dialect(SqlFormat format) {
        this.format = format;
    }

    /**
     * Sets the qualifiers put before the table name of the next statements; a null part is left
     * out.
     */
    public void setQualifiers(String catalog, String schema) {
        this.catalog = catalog;
        this.schema = schema;
    }

    public String quoteIdentifier(String name) {
        switch (format) {
        case MYSQL:
        case MYSQL_5_7:
            return "`" + name.replace("`", "``") + "`";
        case MSSQL:
        case MSSQL_2016:
        case SYBASE:
            return "[" + name.replace("]", "]]") + "]";
        default:
            return "\"" + name.replace("\"", "\"\"") + "\"";
        }
    }

    /**
     * The SELECT of the query's columns from its table (its alias, under the qualifiers). Each row
     * of a filter matches the columns against values given as parameters, one "?" per column, row
     * by row; the limit, if set, caps the rows read.
     */
    public SqlCommand build(Query query) {
        StringBuilder sql = new StringBuilder("SELECT ");
        if (query.limit >= 0 && (format == SqlFormat.MSSQL || format == SqlFormat.MSSQL_2016 || format == SqlFormat.SYBASE)) {
            sql.append("TOP ").append(query.limit).append(' ');
        }
        sql.append(((List<String>) query.columns).stream().map(this::quoteIdentifier).collect(Collectors.joining(", ")));
        sql.append(" FROM ").append(qualifiedTable(query.alias));
        int parameters = 0;
        if (query.type != null) {
            List<String> rows = new java.util.ArrayList<>();
            for (Expression row : (List<Expression>) ((ExpressionList) query.type).items) {
                List<ColumnName> columns = ((ColumnSelection) row).columns;
                rows.add("(" + columns.stream().map(c -> quoteIdentifier(c.value) + " = ?").collect(Collectors.joining(" AND ")) + ")");
                parameters += columns.size();
            }
            sql.append(" WHERE ").append(String.join(" OR ", rows));
        }
        if (query.limit >= 0) {
            sql.append(limitClause(query.limit));
        }
        return new ParameterizedCommand(sql.toString(), parameters);
    }

    private String limitClause(int limit) {
        switch (format) {
        case MSSQL:
        case MSSQL_2016:
        case SYBASE:
            return "";
        case ORACLE:
        case ORACLE_12C:
        case ORACLE_12_2C_PLUS:
        case DB2:
            return " FETCH FIRST " + limit + " ROWS ONLY";
        default:
            return " LIMIT " + limit;
        }
    }

    private String qualifiedTable(String table) {
        StringBuilder name = new StringBuilder();
        if (catalog != null) {
            name.append(quoteIdentifier(catalog)).append('.');
        }
        if (schema != null) {
            name.append(quoteIdentifier(schema)).append('.');
        }
        return name.append(quoteIdentifier(table)).toString();
    }

    /**
     * Keeps the table, so the statements for it can be made by its name.
     */
    public void addTable(TableDefinition table) {
        tables.put(table.getName(), table);
    }

    /**
     * A statement for the start of a script; MySQL first sets the client's character set.
     */
    public Optional<SqlFragment> getPreamble() {
        if (format == SqlFormat.MYSQL || format == SqlFormat.MYSQL_5_7) {
            return Optional.of(() -> "SET NAMES utf8mb4;\n");
        }
        return Optional.empty();
    }

    /**
     * CREATE TABLE with the columns, their types and the primary key; the foreign keys come with
     * alterTableStatement, once every table exists.
     */
    public SqlFragment createTableStatement(String tableName) {
        TableDefinition table = tables.get(tableName);
        List<String> parts = new ArrayList<>();
        for (SqlColumn column : table.getColumns()) {
            StringBuilder part = new StringBuilder(quoteIdentifier(column.getName())).append(' ')
                    .append(column.getType().toNativeDisplayString(format, column.getObject()));
            if (column.isAutoIncrement()) {
                part.append(' ').append(autoIncrement());
            }
            if (!column.isNullable()) {
                part.append(" NOT NULL");
            }
            parts.add(part.toString());
        }
        if (table.getPrimaryKey() != null) {
            parts.add("PRIMARY KEY (" + quoteIdentifier(table.getPrimaryKey()) + keyLength(table) + ")");
        }
        String sql = "CREATE TABLE " + qualifiedTable(tableName) + " (\n    " + String.join(",\n    ", parts) + "\n);\n";
        return () -> sql;
    }

    /**
     * The key length after the primary key column: MySQL keys a text or bytes column (LONGTEXT,
     * LONGBLOB) by its first 255 characters or bytes, and refuses the key without that length. A
     * column of the user's own DDL text is keyed as that text gives it.
     */
    private String keyLength(TableDefinition table) {
        SqlType type = table.findColumn(table.getPrimaryKey()).filter(c -> c.getObject() == null || !c.getObject().isCustom())
                .map(SqlColumn::getType).orElse(null);
        return format.isMySQL() && (type == SqlType.TEXT || type == SqlType.BYTES) ? "(255)" : "";
    }

    private String autoIncrement() {
        switch (format) {
        case MYSQL:
        case MYSQL_5_7:
            return "AUTO_INCREMENT";
        case MSSQL:
        case MSSQL_2016:
        case SYBASE:
            return "IDENTITY";
        default:
            return "GENERATED BY DEFAULT AS IDENTITY";
        }
    }

    /**
     * ALTER TABLE statements that add the table's foreign keys; empty when it has none.
     */
    public SqlFragment alterTableStatement(String tableName) {
        StringBuilder sql = new StringBuilder();
        for (SqlColumn column : tables.get(tableName).getColumns()) {
            if (column.isForeignKey()) {
                sql.append("ALTER TABLE ").append(qualifiedTable(tableName))
                        .append(" ADD CONSTRAINT ").append(quoteIdentifier(column.getConstraintName()))
                        .append(" FOREIGN KEY (").append(quoteIdentifier(column.getName()))
                        .append(") REFERENCES ").append(qualifiedTable(column.getReferencedTable()))
                        .append(" (").append(quoteIdentifier(column.getReferencedColumn())).append(");\n");
            }
        }
        String text = sql.toString();
        return () -> text;
    }

    /**
     * The statements that undo alterTableStatement: they drop the table's foreign keys.
     */
    public SqlFragment alterTableTemplate(String tableName) {
        StringBuilder sql = new StringBuilder();
        for (SqlColumn column : tables.get(tableName).getColumns()) {
            if (column.isForeignKey()) {
                boolean mysql = format == SqlFormat.MYSQL || format == SqlFormat.MYSQL_5_7;
                sql.append("ALTER TABLE ").append(qualifiedTable(tableName))
                        .append(mysql ? " DROP FOREIGN KEY " : " DROP CONSTRAINT ")
                        .append(quoteIdentifier(column.getConstraintName())).append(";\n");
            }
        }
        String text = sql.toString();
        return () -> text;
    }

    /**
     * DROP TABLE, if the table exists. With cascade, the foreign keys of other tables that point at
     * it go too, where the database can say so. With keepIfReferenced, a table that another added
     * table refers to is kept: the statement is empty.
     */
    public SqlFragment dropTableStatement(String tableName, boolean cascade, boolean keepIfReferenced, boolean first) {
        if (keepIfReferenced && isReferenced(tableName)) {
            return () -> "";
        }
        StringBuilder sql = new StringBuilder("DROP TABLE ");
        if (format != SqlFormat.ORACLE && format != SqlFormat.ORACLE_12C && format != SqlFormat.ORACLE_12_2C_PLUS
                && format != SqlFormat.DB2 && format != SqlFormat.SYBASE && format != SqlFormat.MSSQL) {
            sql.append("IF EXISTS ");
        }
        sql.append(qualifiedTable(tableName));
        if (cascade && format.isCascadeDropTableExplicitlySupported()) {
            sql.append(format.isOracle() ? " CASCADE CONSTRAINTS" : " CASCADE");
        }
        String text = sql.append(";\n").toString();
        return () -> text;
    }

    private boolean isReferenced(String tableName) {
        return tables.values().stream().filter(t -> !t.getName().equals(tableName))
                .flatMap(t -> t.getColumns().stream())
                .anyMatch(c -> tableName.equals(c.getReferencedTable()));
    }

    /**
     * INSERT INTO the table's columns; compiling it with one value per column writes the values
     * as literals of the columns' types.
     */
    public SqlCommand insertInto(String tableName, List<String> columnNames) {
        SqlTemplateImpl template = new SqlTemplateImpl(this);
        template.appendSql("INSERT INTO " + qualifiedTable(tableName) + " ("
                + columnNames.stream().map(this::quoteIdentifier).collect(Collectors.joining(", ")) + ") VALUES (");
        for (int i = 0; i < columnNames.size(); i++) {
            template.appendSql(i == 0 ? "" : ", ");
            template.appendPlaceholder();
        }
        template.appendSql(");\n");
        String typeKey = tableName + "(" + String.join(",", columnNames) + ")";
        TableDefinition table = tables.get(tableName);
        List<String> types = new ArrayList<>();
        for (String name : columnNames) {
            types.add(table == null ? "" : table.findColumn(name).map(c -> c.getType().toNativeDisplayString(format, c.getObject())).orElse(""));
        }
        sqlTypes.put(typeKey, types);
        template.setTypeKey(typeKey);
        return template;
    }

    /**
     * The native types of the columns of the statement with the type key, in order.
     */
    List getSqlTypes(String typeKey) {
        return sqlTypes.getOrDefault(typeKey, new ArrayList<>());
    }

    /**
     * The value as a literal of this database; bytes become a UUID for a UUID column.
     */
    String formatValue(SqlValue value, String sqlType) {
        Object raw = value.getValue();
        if (raw == null) {
            return "NULL";
        }
        ValueVisitor formatter = valueFormatter();
        switch (value.getType()) {
        case INT32:
            return (String) formatter.visitInt32(((Number) raw).intValue());
        case INT64:
            return (String) formatter.visitInt64(((Number) raw).longValue());
        case DOUBLE:
            return (String) formatter.visitDouble(((Number) raw).doubleValue());
        case BOOL:
            return (String) formatter.visitBoolean((Boolean) raw);
        case BYTES:
            return (String) (sqlType.toUpperCase().contains("UUID") ? formatter.visitBytes((byte[]) raw) : formatter.visitBinary((byte[]) raw));
        case TIMESTAMP:
            return (String) formatter.visitDate((Date) raw);
        case JSON:
            return (String) formatter.visitString(raw.toString());
        default:
            return (String) formatter.visitText(raw.toString());
        }
    }

    private ValueVisitor valueFormatter() {
        switch (format) {
        case MSSQL:
        case MSSQL_2016:
        case SYBASE:
            return new NationalValueFormatter(new NationalEscaper());
        case POSTGRE:
        case POSTGRE_9_2:
            return new UuidValueFormatter(new UuidEscaper());
        case MYSQL:
        case MYSQL_5_7:
            return new PlainValueFormatter(new MySqlEscaper());
        default:
            return new PlainValueFormatter(new Escaper());
        }
    }
}
