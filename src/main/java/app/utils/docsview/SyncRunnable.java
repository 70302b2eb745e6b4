/*
 * Finishes a document synchronization on the UI thread, but only while the view exists and the
 * handle is current. It replaces dirty updated documents on the written side and removes documents
 * on the opposite side. It then decides whether a refresh is needed and builds a conflict message
 * and a summary. Finally it either reports the error or restores focus and may show the summary.
 */
package app.utils.docsview;

import java.util.List;

import t3.diff.docs.view.DiffView;
import app.utils.TextUtils;
import app.utils.meta.Location;
import app.utils.meta.Pair2;
import t3.utils.stream.sync.SyncCounts;
import t3.utils.tasks2.Task;

class SyncRunnable extends Task {
	final MongoDocumentController controller;
	final DiffView view;
	final DocumentHandle query;
	final SyncCounts sourceDiff;
	final List sourceRows;
	final Location side;
	final List targetRows;
	final boolean showSummary;
	final boolean alwaysReport;
	
	SyncRunnable(MongoDocumentController controller, DiffView view, DocumentHandle query,
				 SyncCounts sourceDiff, List sourceRows, Location side, List targetRows, boolean showSummary,
				 boolean alwaysReport) {
		
		super();
		this.controller = controller;
		this.view = view;
		this.query = query;
		this.sourceDiff = sourceDiff;
		this.sourceRows = sourceRows;
		this.side = side;
		this.targetRows = targetRows;
		this.showSummary = showSummary;
		this.alwaysReport = alwaysReport;
	}
	
	@Override
	public void run() {
		if (view.isDisposed()) {
			return;
		}
		if (!view.isCurrent(query)) {
			return;
		}
		// Only the first getUpdatedCount rows are treated as updates, and only dirty pairs are
		// replaced. For SOURCE the pair's first is passed before its second; for TARGET the order
		// is swapped.
		for (int l = 0; l < sourceDiff.getUpdatedCount(); l++) {
			// row is a pair (documents)
			if (((Pair2) sourceRows.get(l)).dirty) {
				Object left = side == Location.SOURCE ? ((Pair2) sourceRows.get(l)).first : ((Pair2) sourceRows
					.get(l)).second;

				view.replaceDocument(left, side, side == Location.SOURCE ? ((Pair2) sourceRows.get(l)).second : ((Pair2) sourceRows
					.get(l)).first);
			}
		}
		// The first getRemovedCount entries of targetRows are removed from the side opposite the
		// sync direction.
		for (int l = 0; l < sourceDiff.getRemovedCount(); l++) {
			Object doc = targetRows.get(l);

			view.removeDocument(doc, side.getOppositeLocation());
		}
		// present summary of synchronization
		boolean refresh = false;
		// With a summary requested, removals force a refresh. Without removals and without an
		// error, dirty pairs are marked synchronized instead.
		if (showSummary) {
			if (sourceDiff.getRemovedCount() > 0) {
				// at least one document has been removed
				refresh = true;
			}
			else if (!this.hasError()) {
				for (int l = 0; l < sourceDiff.getUpdatedCount(); l++) {
					Pair2 pair = (Pair2) sourceRows.get(l);

					if (pair.dirty) {
						view.markSynchronized(side == Location.SOURCE ? pair.first : pair.second, side);
					}
				}
			}
		}
		// an error means that synchronization wasn't complete
		if (hasError()) {
			// An error forces a refresh even when showSummary is false.
			refresh = true;
		}

		// documents skipped because of a duplicate _id
		if (sourceDiff.getConflictCount() > 0) {
			String msgPrefix = "";
			if (hasError()) {
				msgPrefix = getErrorMessage() + "\n\n";
			}
			String msg = msgPrefix + TextUtils.pluralize(sourceDiff.getConflictCount(), "document")
				+ " couldn't be synchronized because another document with the same _id\n" + "already existed in the "
				+ (Location.TARGET.equals(side) ? "source" : "target") + " collection.";

			// The conflict text is wrapped in a new exception whose cause is the earlier error, if
			// any, so no earlier error text is lost.
			setError(new Exception(msg, getError()));
		}
		
		String summaryMsg = "";
		// The "Synchronized" line is built only when there is more than one source row, using
		// progress as the count. A single-row sync with no removals leaves the summary empty.
		if (sourceRows.size() > 1) {
			summaryMsg = "Synchronized " + TextUtils.formatCount(progress, "document") + " from "
				+ (side == Location.SOURCE ? "source to target." : "target to source.");
		}
		if (sourceDiff.getRemovedCount() > 0) {
			String docType = (side == Location.SOURCE ? "target-only" : "source-only") + " document";

			summaryMsg += "\nRemoved " + TextUtils.pluralize(sourceDiff.getRemovedCount(), docType);
		}
		if (hasError()) {
			setError(new Exception(getErrorMessage() + "\n\n" + summaryMsg, getError()));
			view.reportError("Failed to synchronize document", getError());
			if (refresh) {
				view.refresh();
			}
		}
		else {
			view.restoreFocus();
			if (refresh) {
				view.refresh();
			}
			// The info box needs a summary request, non-empty text, and either alwaysReport or at
			// least one conflict.
			if (showSummary && !summaryMsg.isEmpty() && (alwaysReport || sourceDiff.getConflictCount() > 0)) {
				view.showInfo("Synchronized Documents", summaryMsg);
			}
		}
	}
	
}
