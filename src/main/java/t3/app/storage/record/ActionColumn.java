/*
 * Maps each field of an action row to its column name in the table built by CREATE_TABLE_SQL, with
 * a Java type tag kept per column; callers get the SQL name through columnName.
 */
package t3.app.storage.record;

public enum ActionColumn  {
    actionId("action_id", Long.class),
    time("time", String.class),
    count("count", Integer.class),
    totalLength("total_length", Long.class),
    operationType("operation_type", Integer.class),
    operationStatus("operation_status", String.class);

    /**
     * The literal $table_name token has to be replaced with a real table name before the statement
     * is run.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS $table_name (" +
            "action_id INTEGER, " +
            "time TEXT, " +
            "count INTEGER, " +
            "total_length INTEGER, " +
            "operation_type TEXT, " +
            "operation_status TEXT" +
            ")";

    private final String name;
    private Class javaClassType;

    ActionColumn(String name, Class javaClassType) {
        this.name = name;
        this.javaClassType = javaClassType;
    }

    public String columnName() {
        return this.name;
    }
}
