package t3.utils.docsview.tableview;

import org.eclipse.swt.SWT;

/**
 * The order in which fields are listed: as they come in the documents, or by name (the export's
 * field tree sorts names ascending or descending).
 */
public enum SortMode {
	Natural, Alphabetical, Ascending, Descending;

	/**
	 * @return the mode of the given name, or null for a null or unknown name
	 */
	public static SortMode fromName(String name) {
		for (SortMode mode : values()) {
			if (mode.name().equals(name)) {
				return mode;
			}
		}
		return null;
	}

	/**
	 * The name that {@link #fromName} reads back.
	 */
	public String getName() {
		return name();
	}

	/**
	 * The sort arrow a table header shows for this order: none for the documents' own order, up
	 * for names in ascending order.
	 */
	public int getSwtSortDirectionCorrected() {
		return this == Alphabetical ? SWT.UP : SWT.NONE;
	}
}
