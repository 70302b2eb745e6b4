package app.utils.docsview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import t3.utils.docsview.tableview.CellValue;
import t3.utils.docsview.tableview.ColumnKey;
import t3.utils.docsview.tableview.DocsField;

/**
 * Which fields a level of the table view keeps as columns.
 */
public final class ColumnExpansion {

	private ColumnExpansion() {
	}

	/**
	 * The same level with every field of its rows kept as a column, so the columns stay even for
	 * rows that lack them.
	 */
	public static CellValue expandAll(CellValue value) {
		List<ColumnKey> keys = new ArrayList<>();
		for (DocsField field : value.getFields()) {
			if (field.getField() == DocsField.Kind.FIELD || field.getField() == DocsField.Kind.ID) {
				keys.add(new ColumnKey(field.getName(), field.getFieldType()));
			}
		}
		return value.withSpec(value.getSpec().withColumnKeys(keys));
	}

	/**
	 * The same level with only the fields its rows have, the columns added by the user dropped.
	 */
	public static CellValue collapseAll(CellValue value) {
		return value.withSpec(value.getSpec().withColumnKeys(Collections.emptyList()));
	}
}
