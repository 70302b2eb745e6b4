/*
 * Turns the rows of an update log query into BlobUpdateRecord objects in caller-sized batches,
 * taking over the open ResultSet and statement from ActionTableV2.openCursor. Callers alternate
 * hasNext and nextBatch, then call close, which closes the statement and thereby its rows.
 */
package app.welnerel;

import app.update.model.ActionId;
import app.storage.ChunkCursor;
import t3.app.storage.record.update.BlobUpdateRecord;
import t3.app.storage.record.update.ChangeColumn;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

class ActionCursorV2 implements ChunkCursor {

    final ActionTableV2 owner;
    final ResultSet rows;
    final PreparedStatement statement;

    ActionCursorV2(ActionTableV2 o, ResultSet rows, PreparedStatement statement) {
        this.owner = o;
        this.rows = rows;
        this.statement = statement;
    }

    @Override
    public boolean hasNext() throws SQLException {
        // True until a nextBatch call has advanced past the last row, so the last batch may be
        // empty.
        return !rows.isAfterLast();
    }

    @Override
    public List nextBatch(int batch) throws SQLException {
        ArrayList records = new ArrayList();

        // With batch 3 and two rows left, two records come back and the loop breaks on the failed
        // next.
        while (batch-- > 0) {
            if (rows.next()) {
                long actionId = rows.getLong(ChangeColumn.actionId.columnName());
                byte[] documentId = rows.getBytes(ChangeColumn.documentId.columnName());
                String dateTime = rows.getString(ChangeColumn.time.columnName());
                byte[] changes = rows.getBytes(ChangeColumn.change.columnName());
                byte[] typedDocId = rows.getBytes(ChangeColumn.documentIdTyped.columnName());

                ActionId recordAction = ActionId.fromId(actionId);
                // The time is read back as ISO text, which is the form insertBatch writes with
                // LocalDateTime.toString.
                LocalDateTime recordTime = LocalDateTime.parse(dateTime);

                records.add(new BlobUpdateRecord(documentId, typedDocId, recordAction, recordTime, changes));
            } else
                break;
        }
        return records;
    }

    @Override
    public void close() throws SQLException {
        this.statement.close();
    }
}
