/*
 * Holds one schema field with a copy of its values and the pending charts added for it.
 */
package app.report;

import java.util.ArrayList;
import java.util.List;

import t3.f.analysis.FieldNode;

/**
 * Implementation data-class which aggregates field-based data.
 *
 */
public class FieldEntry {
	public FieldNode schemaField;
	public final List<PendingChart> charts;
	public final List values;
	public FieldEntry(FieldNode schemaField, List values) {
		this.charts = new ArrayList<>();
		this.values = new ArrayList<>();
		this.schemaField = schemaField;
		this.values.addAll(values);
	}
}
