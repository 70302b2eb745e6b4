package t3.utils.datamodel;

import convert.veltavio.QualifiedColumn;
import convert.veltavio.SqlNames;

/**
 * A dataset read from a table, given by schema, table and name (the parts of a QualifiedColumn).
 */
public class TableDataset extends Dataset {

    private final String schema;
    private final String table;
    private final String alias;

    public TableDataset(String name, String schema, String table, String alias) {
        super(name);
        this.schema = schema;
        this.table = table;
        this.alias = alias;
    }

    public String getSchema() {
        return schema;
    }

    public String getTable() {
        return table;
    }

    public String getAlias() {
        return alias;
    }

    public QualifiedColumn getQualifiedColumn() {
        return new QualifiedColumn(schema, table, alias);
    }

    /**
     * The parts that are set, joined by dots, e.g. "shop.orders".
     */
    public String getQualifiedName() {
        return SqlNames.qualify(SqlNames.qualify(schema, table), alias);
    }
}
