/*
 * Delete record keyed by a string; it holds the action, time and the deleted data as bytes,
 * reports ChangeType.Delete, and can decode that data back to text.
 */
package t3.app.storage.record.delete;

import java.time.LocalDateTime;

import t3.app.storage.record.ChangeType;
import t3.app.storage.record.SyncRecord;
import app.update.model.ActionId;

public class DeleteRecord implements SyncRecord{

    private final String key;

    private final ActionId action;
    private final LocalDateTime time;
    private final byte[] data;
    private final long length;

    public DeleteRecord(ActionId action, String key, LocalDateTime time, byte[] data) {
        this.key = key;
        this.action = action;
        this.time = time;
        this.data = data;
        // Reading data.length here makes a null data argument fail at construction rather than
        // later.
        this.length = data.length;
    }

    public String getKey() {
        return key;
    }

    public LocalDateTime getTime() {
        return time;
    }

    public ActionId getAction() {
        return this.action;
    }

    @Override
    public ChangeType changeType() {
        return ChangeType.Delete;
    }

    @Override
    public long dataLength() {
        return length;
    }

    /**
     * Decodes the stored bytes as UTF-8, the reverse of SyncRecord.toUtf8Bytes; malformed byte
     * sequences become replacement characters.
     */
    public String getDataText() {
        return SyncRecord.fromUtf8Bytes(data);
    }

    @Override
    public byte[] dataBytes() {
        return this.data;
    }
}
