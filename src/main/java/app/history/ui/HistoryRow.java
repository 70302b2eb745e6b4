/*
 * One row of the history table: the recorded action entry, a mutable state that starts as
 * NOT_DEFINED, and the tab that owns it.
 */
package app.history.ui;

import t3.app.storage.record.ActionEntry;

public class HistoryRow {
    public final ActionEntry entry;
    public ActionState state;
    final CollectionHistoryTab owner;

    public HistoryRow(CollectionHistoryTab tab, ActionEntry actionEntry) {
        owner = tab;
        state = ActionState.NOT_DEFINED;
        entry = actionEntry;
    }
}
