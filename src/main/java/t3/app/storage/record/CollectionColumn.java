/*
 * Maps the three collection fields to their TEXT columns in the table built by CREATE_TABLE_SQL,
 * each tagged with a Java type; columnName gives the SQL name.
 */
package t3.app.storage.record;

public enum CollectionColumn {
    collectionName("collection_name", String.class),
    collectionId("collection_id", String.class),
    collectionSummaryId("collection_summary_id", String.class);

    /**
     * $table_name is a literal token that must be substituted before execution.
     */
    public static final String CREATE_TABLE_SQL =
                                    "CREATE TABLE IF NOT EXISTS $table_name (" +
            "collection_name TEXT, " +
            "collection_id TEXT, " +
            "collection_summary_id TEXT" +
            ")";

    private final String name;
    private Class javaClassType;

    CollectionColumn(String name, Class javaClassType) {
        this.name = name;
        this.javaClassType = javaClassType;
    }

    public String columnName() {
        return this.name;
    }
}
