/*
 * Turns the rows of a delete log query into DeleteBlobRecord objects in caller-sized batches. It
 * reads the live ResultSet and statement that ActionTableV1.openActionCursor hands over. Callers
 * alternate hasNext and nextBatch, then call close, which closes the statement and with it the
 * rows.
 */
package app.welnerel;

import app.update.model.ActionId;
import app.storage.SimpleCursor;
import t3.app.storage.record.delete.DeleteBlobRecord;
import t3.app.storage.record.delete.RecordColumn;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

class ActionCursorV1 implements SimpleCursor {

    final ActionTableV1 owner;
    final ResultSet rows;
    final PreparedStatement statement;

    ActionCursorV1(ActionTableV1 o, ResultSet rows, PreparedStatement statement) {
        this.owner = o;
        this.rows = rows;
        this.statement = statement;
    }

    @Override
    public boolean hasNext() throws SQLException {
        // Stays true until a nextBatch call has moved the result set past its last row, so the
        // final batch can come back empty.
        return !rows.isAfterLast();
    }

    @Override
    public List nextBatch(int batch) throws SQLException {
        List r = new ArrayList();
        // A batch of zero or less returns an empty list without moving the cursor; otherwise the
        // loop ends early once next reports no row.
        while (batch-- > 0) {
            if (rows.next()) {
                long actionId = rows.getLong(RecordColumn.actionId.columnName());
                byte[] documentId = rows.getBytes(RecordColumn.documentId.columnName());
                String dateTime = rows.getString(RecordColumn.time.columnName());
                byte[] data = rows.getBytes(RecordColumn.data.columnName());

                ActionId recordAction = ActionId.fromId(actionId);
                LocalDateTime recordTime = LocalDateTime.parse(dateTime);

                r.add(new DeleteBlobRecord(recordAction, documentId, recordTime, data));
            } else
                break;
        }
        return r;
    }

    @Override
    public void close() throws SQLException {
        this.statement.close();
    }
}
