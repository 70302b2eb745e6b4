package t3.veltavio.model;

import t3.veltavio.schema.ColumnType;

/**
 * A column of a table in a SQL database, by name and the type its values are read as.
 */
public class ColumnModel {

    private final String name;
    private final ColumnType type;

    public ColumnModel(String name, ColumnType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public ColumnType getType() {
        return type;
    }
}
