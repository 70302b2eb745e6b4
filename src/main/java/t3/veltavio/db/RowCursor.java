/*
 * Reads a query's result set either in batches through nextBatch or one row at a time through
 * hasNext and nextRow, which refill a pending list from nextBatch. Both paths share the exhausted
 * flag, so once the result set reports no more rows it is not read again.
 */
package t3.veltavio.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import t3.veltavio.connection.SqlConnection;
import t3.veltavio.model.Row;

/**
 * Reads the rows of a running query in batches; closing it ends the query.
 */
public class RowCursor implements AutoCloseable {

    private final Statement statement;
    private final ResultSet resultSet;
    private final int batchSize;
    private boolean exhausted;
    private List<Row> pending = new ArrayList<>();

    public RowCursor(Statement statement, ResultSet resultSet, int batchSize) {
        this.statement = statement;
        this.resultSet = resultSet;
        this.batchSize = batchSize;
    }

    /**
     * The next rows, at most the batch size of them; null once every row was read.
     */
    public List<Row> nextBatch() throws SQLException {
        if (exhausted) {
            return null;
        }
        List<Row> rows = new ArrayList<>();
        while (rows.size() < batchSize) {
            if (!resultSet.next()) {
                exhausted = true;
                break;
            }
            rows.add(SqlConnection.readRow(resultSet));
        }
        // With batchSize 3 and 6 rows, calls return 3 and 3 rows; the third call hits the end with
        // nothing read, so it returns null rather than an empty list.
        return rows.isEmpty() && exhausted ? null : rows;
    }

    /**
     * Whether a row is left to read with nextRow.
     */
    public boolean hasNext() {
        // Refills only when the buffered rows are used up; a null batch becomes an empty list, so
        // the check below gives false.
        if (pending.isEmpty() && !exhausted) {
            try {
                List<Row> batch = nextBatch();
                pending = batch == null ? new ArrayList<>() : batch;
            } catch (SQLException e) {
                // Wrapped unchecked because hasNext and nextRow declare no checked exceptions.
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
        return !pending.isEmpty();
    }

    public Row nextRow() {
        if (!hasNext()) {
            throw new java.util.NoSuchElementException();
        }
        return pending.remove(0);
    }

    @Override
    public void close() {
        try {
            try {
                resultSet.close();
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
