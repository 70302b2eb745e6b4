/*
 * Delete record whose document key is raw bytes; it keeps the action, time and deleted data,
 * reports ChangeType.Delete, and hands the stored data array back from dataBytes.
 */
package t3.app.storage.record.delete;

import java.time.LocalDateTime;

import t3.app.storage.record.ChangeType;
import t3.app.storage.record.SyncRecord;
import app.update.model.ActionId;

public class DeleteBlobRecord implements SyncRecord {

    private final byte[] key;

    private final ActionId action;
    private final LocalDateTime time;
    private final byte[] data;
    private final long length;

    public DeleteBlobRecord(ActionId action, byte[] key, LocalDateTime time, byte[] data) {
        this.key = key;
        this.action = action;
        this.time = time;
        this.data = data;
        // The length is taken from data.length once, here, so data must not be null; dataLength
        // then returns this cached value without touching the array.
        this.length = data.length;
    }

    public byte[] getKey() {
        return key;
    }

    public LocalDateTime getTime() {
        return time;
    }

    public ActionId getAction() {
        return this.action;
    }

    @Override
    public long dataLength() {
        return length;
    }

    @Override
    public byte[] dataBytes() {
        return this.data;
    }

    @Override
    public ChangeType changeType() {
        return ChangeType.Delete;
    }
}
