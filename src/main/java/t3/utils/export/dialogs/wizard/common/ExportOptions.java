package t3.utils.export.dialogs.wizard.common;

import java.util.function.BooleanSupplier;

import t3.utils.export.items.ExportItem;

/**
 * The sources an export started from a collection view can offer, set by that view: the
 * collection itself, its query, the selected documents and the current cursor. The last two are
 * offered only while their supplier says so.
 */
public class ExportOptions {
	/** The source chosen at first. */
	public ExportSource sourceType;
	public ExportItem treeView;
	public ExportItem collectionView;
	public ExportItem listener;
	public ExportItem selectionView;
	public BooleanSupplier selectedDocumentsAvailable;
	public BooleanSupplier currentCursorAvailable;

	public ExportOptions(ExportSource sourceType) {
		this.sourceType = sourceType;
	}
}
