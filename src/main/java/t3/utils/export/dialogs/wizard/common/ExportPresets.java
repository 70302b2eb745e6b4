package t3.utils.export.dialogs.wizard.common;

/**
 * Export options for the export of a find or an aggregation view.
 */
public final class ExportPresets {

	private ExportPresets() {
	}

	public static ExportOptions presetFindQuery() {
		return new ExportOptions(ExportSource.FIND_QUERY);
	}

	public static ExportOptions presetAggregationQuery() {
		return new ExportOptions(ExportSource.AGGREGATE_QUERY);
	}
}
