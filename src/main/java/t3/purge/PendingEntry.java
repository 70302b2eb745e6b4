/*
 * One queued deletion: an action entry plus the two names deleteRecord needs, ordered by entry
 * time.
 */
package t3.purge;

import t3.app.storage.record.ActionEntry;

class PendingEntry {
    String path;
    String table;
    ActionEntry entry;

    public PendingEntry(String path, String table, ActionEntry entry) {
        this.path = path;
        this.table = table;
        this.entry = entry;
    }
}
