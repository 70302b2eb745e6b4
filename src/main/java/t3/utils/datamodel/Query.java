package t3.utils.datamodel;

/**
 * A dataset read from the result of a SQL query, which runs as the user wrote it.
 */
public class Query extends Dataset {

    private final String sql;

    public Query(String name, String sql) {
        super(name);
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }
}
