package app.veltavio.tosql;

/**
 * A column of a {@link TableDefinition}: its name and type, whether it takes NULL and counts up by
 * itself, and, for a foreign key, the column it refers to.
 */
public class SqlColumn {

    private final String name;
    private final SqlType type;
    private boolean nullable = true;
    private boolean autoIncrement;
    private String referencedTable;
    private String referencedColumn;
    private String constraintName;
    private SqlObject object;

    SqlColumn(String name, SqlType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public SqlType getType() {
        return type;
    }

    public boolean isNullable() {
        return nullable;
    }

    public SqlColumn setNullable(boolean nullable) {
        this.nullable = nullable;
        return this;
    }

    public boolean isAutoIncrement() {
        return autoIncrement;
    }

    public SqlColumn setAutoIncrement(boolean autoIncrement) {
        this.autoIncrement = autoIncrement;
        return this;
    }

    void setReference(String table, String column, String constraint) {
        this.referencedTable = table;
        this.referencedColumn = column;
        this.constraintName = constraint;
    }

    /**
     * The mapping's type of the column, with the user's own DDL text if one was given; null for
     * the plain type.
     */
    public SqlObject getObject() {
        return object;
    }

    public SqlColumn setObject(SqlObject object) {
        this.object = object;
        return this;
    }

    public boolean isForeignKey() {
        return referencedTable != null;
    }

    public String getReferencedTable() {
        return referencedTable;
    }

    public String getReferencedColumn() {
        return referencedColumn;
    }

    public String getConstraintName() {
        return constraintName;
    }
}
