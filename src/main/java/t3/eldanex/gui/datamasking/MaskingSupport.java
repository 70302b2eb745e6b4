package t3.eldanex.gui.datamasking;

import t3.utils.export.items.ExportItem;

/**
 * Which export sources data masking applies to.
 */
public final class MaskingSupport {

	private MaskingSupport() {
	}

	/**
	 * Whether the documents of the source can be masked: a masking configuration is made of the
	 * fields of one collection, so the source has to read one (a collection, a view, a query or a
	 * selection of documents), not a whole database or server.
	 */
	public static boolean supportsMasking(ExportItem source) {
		return source != null && source.getCollectionName() != null;
	}
}
