package t3.utils.export.items;

/**
 * Something the export wizard can take documents from: an item of the connection tree, a query or
 * a selection of documents.
 */
public interface ExportItem {

	String getDisplayName();

	/**
	 * True when the source still has to be settled on the options page before it can be exported.
	 */
	boolean isPendingSource();

	/** Whether a field scan of the source may add fields to the chosen ones. */
	boolean isAppendEnabled();

	/** Whether a field scan of the source may replace the chosen fields. */
	boolean isReplaceEnabled();
}
