/*
 * Groups, in one immutable object, the parameters of a history view request: two collection
 * configs, comparison options, a history filter, a completion callback, a result consumer, an
 * action id, a restore mode and the owning CollectionHistoryTab. Every field is final and set once
 * by the constructor, so a changed request needs a new instance.
 */
package app.history.ui;

import java.util.function.Consumer;

import app.comparison.CollectionConfig;
import app.comparison.ComparisonConfig;
import t3.purge.HistorySet;
import app.update.model.ActionId;
import t3.app.storage.record.ChangeType;

class ViewParams {

    final CollectionConfig leftDocs;
    final CollectionConfig rightDocs;
    final ComparisonConfig options;
    final HistorySet filter;
    final Runnable onDone;
    final Consumer onResult;
    final ActionId conflictSet;
    final ChangeType restoreMode;
    final CollectionHistoryTab owner;

    public ViewParams(CollectionHistoryTab owner, CollectionConfig leftDocs, CollectionConfig rightDocs, ComparisonConfig options, HistorySet filter, Runnable onDone, Consumer onResult, ActionId conflictSet, ChangeType restoreMode) {
        this.owner = owner;
        this.leftDocs = leftDocs;
        this.rightDocs = rightDocs;
        this.options = options;
        this.filter = filter;
        this.onDone = onDone;
        this.onResult = onResult;
        this.conflictSet = conflictSet;
        this.restoreMode = restoreMode;
    }
}
