/*
 * Update record for byte-valued documents: it stores before and after bytes, a patch array, the
 * action and the time, and reports ChangeType.Update.
 */
package t3.app.storage.record.update;

import java.time.LocalDateTime;

import t3.app.storage.record.ChangeType;
import t3.app.storage.record.SyncRecord;
import app.update.model.ActionId;
import app.storage.StorageException;

public class BlobUpdateRecord implements SyncRecord {
    private final ActionId action;
    private final byte[] before;
    private final byte[] after;
    private final LocalDateTime time;
    private final long length;
    private final byte[] patch;


    public BlobUpdateRecord(byte[] before, byte[] after, ActionId action, LocalDateTime time, byte[] patch) {
        this.before = before;
        this.after = after;
        this.action = action;
        this.time = time;
        this.patch = patch;
        // The reported length is that of the patch alone, not of before or after; a null patch
        // fails here.
        this.length = patch.length;
    }

    public byte[] getPatch() {
        return this.patch;
    }

    public byte[] getBefore() {
        return this.before;
    }

    public byte[] getAfter() {
        return this.after;
    }

    public ActionId getAction() {
        return this.action;
    }

    public LocalDateTime getTime() {
        return time;
    }

    @Override
    public long dataLength() {
        return this.length;
    }

    @Override
    public ChangeType changeType(){
        return ChangeType.Update;
    }

    /**
     * Always throws StorageException, so generic code reading SyncRecord bytes can't use it for
     * this type; the stored bytes are reached through getPatch, getBefore and getAfter.
     */
    @Override
    public byte[] dataBytes() {
        throw new StorageException();
    }
}
