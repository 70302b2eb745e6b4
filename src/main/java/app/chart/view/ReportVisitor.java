/*
 * Turns each visited statistics node into rows on a SchemaReportWriter, so one visitor can fill a
 * FormView or a TextReport. Enumerations give a title row plus one share row per value, binary
 * sub-types give share rows, booleans and dates give fixed labeled rows, and numeric nodes go to
 * the writer with the model cast to TypedFieldNode.
 */
package app.chart.view;

import java.text.DateFormat;
import java.util.Locale;

import t3.f.analysis.FieldNode;
import t3.f.analysis.TypedFieldNode;
import t3.schema.analysis.stats.ChartNode;
import t3.schema.analysis.stats.ColumnNode;
import t3.schema.analysis.stats.EnumStats;
import t3.schema.analysis.stats.NodeKind;
import t3.schema.analysis.stats.NodeVisitor;
import t3.schema.analysis.stats.NumericNode;
import t3.schema.analysis.stats.ReportSection;
import t3.schema.analysis.stats.ReportText;
import app.utils.TextUtils;
import app.utils.document.BinarySubType;

class ReportVisitor implements NodeVisitor{
	final SchemaReportWriter writer;
	final FieldNode model;

	ReportVisitor(SchemaReportWriter s, FieldNode model){
		super();
		writer = s;
		this.model = model;
	}

	@Override
	public void begin(ReportSection e){
		// nothing
	}

	@Override
	public void visit(EnumStats e){

		writer.addRow(e.getTitle(), "", "");

		// Each value's share is its count over the enum total: 30 of 120 gives 0.25 for
		// formatPercent; keys are abbreviated with a limit of 40.
		e.getFrequencies().forEach( //
				entry -> writer.addRow( //
						null,
						"Value '" + TextUtils.abbreviate(entry.getKey(), 40) + "' occurred with "
								+ TextUtils.formatPercent(entry.getValue() / (double)e.getCount()) + " probability",
						null));

	}

	@Override
	public void visit(NumericNode e){

		writer.describeNumericStats((TypedFieldNode) model, e);
	}

	@Override
	public void visit(ChartNode e){
		// Shares use the sum of all sub-type counts: counts 3 and 1 give 75% and 25%.
		double sum = e.getSubTypeCounts().values().stream().mapToDouble(x -> x).sum();

		writer.addRow("Binary Sub-Types", "", "");
		e.getSubTypeCounts().forEach((k, v) -> writer
				.addRow(null, BinarySubType.getName(k.byteValue()) + String.format(" (%1s, total: %2d)", TextUtils.formatPercent(v / sum), v),
						BinarySubType.getDescription(k.byteValue())));
	}

	@Override
	public void visit(ColumnNode e){

		writer.addRow("True", String.valueOf(e.getTrueCount()), SchemaReportWriter.trueBoolDesc);
		writer.addRow("False", String.valueOf(e.getFalseCount()), SchemaReportWriter.falseBoolDesc);
	}

	@Override
	public void visit(NodeKind e){
		// Dates print in long English format; a missing earliest or latest value shows [Not Set].
		DateFormat dateInstance = DateFormat.getDateTimeInstance(DateFormat.LONG, //
				DateFormat.LONG, Locale.ENGLISH);
		writer.addRow("Earliest Entry",
				e.getEarliest()
						.map(x -> dateInstance.format(x))
						.orElse("[Not Set]"),
				"The earliest date value stored.");

		writer.addRow("Latest Entry",
				e.getLatest()
						.map(x -> dateInstance.format(x))
						.orElse("[Not Set]"),
				"The latest date value stored.");
	}

	@Override
	public void visitText(ReportText e){
		// Adds the rows of the matching visit overload first, then the white-space-only count.
		visit(e);
		writer.addRow("Only white-space", String.valueOf(e.getWhitespaceOnlyCount()),
				SchemaReportWriter.whitespaceStringDesc);
	}
}
