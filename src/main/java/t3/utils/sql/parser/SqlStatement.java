package t3.utils.sql.parser;

import t3.utils.query.CursorQuery;

/**
 * One SQL statement of a script, with the place of its text in the script and the MongoDB query it
 * translates to.
 */
public class SqlStatement {

    private final String sql;
    private final int start;
    private final int end;
    private final CursorQuery query;

    SqlStatement(String sql, int start, int end, CursorQuery query) {
        this.sql = sql;
        this.start = start;
        this.end = end;
        this.query = query;
    }

    /**
     * The MongoDB query the statement runs, in shell form, e.g.
     * db.getCollection("orders").find({"qty": {"$gt": 5}}).
     */
    public String getName() {
        return query.toString();
    }

    /**
     * The statement's SQL text, without the closing ";".
     */
    public String getSql() {
        return sql;
    }

    /**
     * The query the statement translates to; its connection and database are still to be set.
     */
    public CursorQuery getQuery() {
        return query;
    }

    /** Where the statement starts in the script. */
    public int getStart() {
        return start;
    }

    /** Where the statement ends in the script (the offset after its last character). */
    public int getEnd() {
        return end;
    }
}
