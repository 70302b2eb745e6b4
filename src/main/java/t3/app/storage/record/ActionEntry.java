/*
 * Immutable value for one recorded action: its id, time, item count, total byte length, change
 * type and a note, all fixed by the constructor and read back through getters. The public
 * constants are fixed strings such as "begin" and "success" for callers to pass or compare.
 */
package t3.app.storage.record;

import java.time.LocalDateTime;

import app.update.model.ActionId;

public class ActionEntry {
    public static final String BEGIN = "begin";
    public static final String CAPTURED_NOTHING = "captured_nothing";
    public static final String MODIFIED_NOTHING = "modified_nothing";
    public static final String SUCCESS = "success";
    public static final String FAILURE = "failure";
    public static final String CAPTURE_FAILURE = "capture_failure";
    public static final String CAPTURE_SUCCESS = "capture_success";

    private final ActionId action;
    private final String note;
    private final ChangeType meta;
    private final LocalDateTime time;

    //Meta data
    private final int count;
    private final long totalLength;

    /**
     * Arguments are stored as given with no checks, so a null action, time, meta or note passes
     * straight through to the getters.
     */
    public ActionEntry(ActionId action, LocalDateTime time, int count, long totalLength, ChangeType meta, String note) {
        this.action = action;
        this.time = time;
        this.count = count;
        this.totalLength = totalLength;
        this.meta = meta;
        this.note = note;
    }

    public ActionId getAction() {
        return this.action;
    }

    public LocalDateTime getTime() {
        return this.time;
    }


    public int getCount() {
        return this.count;
    }

    public long getTotalLength(){
        return this.totalLength;
    }

    public String getNote() {
        return this.note;
    }

    public ChangeType getMeta() {
        return this.meta;
    }
}
