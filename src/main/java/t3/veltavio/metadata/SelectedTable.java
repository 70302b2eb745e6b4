package t3.veltavio.metadata;

/**
 * A table picked in a SQL database, by catalog, schema and name; catalog and schema may be blank.
 */
public class SelectedTable {

    private final String catalog;
    private final String schema;
    private final String name;

    public SelectedTable(String catalog, String schema, String name) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }
}
