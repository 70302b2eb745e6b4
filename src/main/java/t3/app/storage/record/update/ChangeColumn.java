/*
 * Column names and Java type tags for update rows, covering all six columns of
 * SyncRecord.CREATE_TABLE_SQL.
 */
package t3.app.storage.record.update;

public enum ChangeColumn {
    actionId("action_id", Long.class),
    documentId("document_id", byte[].class),
    time("time", String.class),
    dataType("data_type", Integer.class),
    /**
     * The change constant maps to the data column, not to a column named change.
     */
    change("data", byte[].class),
    documentIdTyped("document_id_typed", byte[].class);

    private final String name;
    private Class javaClassType;

    ChangeColumn(String name, Class javaClassType) {
        this.name = name;
        this.javaClassType = javaClassType;
    }

    public String columnName() {
        return this.name;
    }
}
