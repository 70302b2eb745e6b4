/*
 * Column names and Java type tags for delete rows; the five names match the first five columns of
 * SyncRecord.CREATE_TABLE_SQL, leaving out document_id_typed.
 */
package t3.app.storage.record.delete;

public enum RecordColumn {
    actionId("action_id", Long.class),
    documentId("document_id", byte[].class),

    time("time", String.class),
    dataType("data_type", Integer.class),
    data("data", byte[].class);

    private final String name;
    private Class javaClassType;

    RecordColumn(String name, Class javaClassType) {
        this.name = name;
        this.javaClassType = javaClassType;
    }

    public String columnName() {
        return this.name;
    }
}
