package t3.veltavio.schema;

import app.veltavio.tosql.SqlValue;

/**
 * A column of a {@link TableSchema}: its name, its value type, the database's type name and size.
 */
public class Column {
    private final String name;
    private final SqlValue value;
    private final String typeName;
    private final int size;

    public Column(String name, SqlValue value, String typeName, int size) {
        this.name = name;
        this.value = value;
        this.typeName = typeName;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public SqlValue getValue() {
        return value;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getSize() {
        return size;
    }
}
