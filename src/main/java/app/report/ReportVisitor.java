/*
 * Turns each visited statistics node into a PendingChart appended to the profile's chart list,
 * without drawing anything yet. Each dataSupplier asks chartSource for the node's chart. Each
 * renderer takes the image bytes and returns a Runnable that inserts the chart into builder,
 * mostly via inserter.createChartRunnable. The lambdas hold the node, builder and inserter, so
 * these must stay usable until a caller runs the supplier, the renderer and its Runnable.
 */
package app.report;

import t3.f.distribution.TypeDistributionCharts;
import t3.schema.analysis.stats.ArrayDistribution;
import t3.schema.analysis.stats.ChartNode;
import t3.schema.analysis.stats.ColumnNode;
import t3.schema.analysis.stats.NodeKind;
import t3.schema.analysis.stats.NodeVisitor;
import t3.schema.analysis.stats.NumericNode;

class ReportVisitor implements NodeVisitor {
	final TypeDistributionCharts chartSource;
	final DocumentBuilder builder;
	final FieldEntry profile;

	final ReportDocumentBuilder inserter;

	ReportVisitor(
			ReportDocumentBuilder inserter,
			TypeDistributionCharts chartSource,
			DocumentBuilder builder,
			FieldEntry profile) {
		super();
		this.inserter = inserter;
		this.chartSource = chartSource;
		this.builder = builder;
		this.profile = profile;
	}

	@Override
	public void visit(ArrayDistribution array) {
		PendingChart c = new PendingChart();
		c.dataSupplier = () -> chartSource.createArrayChart(array);
		// The renderer takes the data as byte[], so each supplier must produce image bytes.
		c.renderer = data -> inserter.createChartRunnable(builder, array.getTitle(), data);
		profile.charts.add(c);
	}

	@Override
	public void visit(NumericNode numeric) {
		PendingChart c = new PendingChart();
		c.dataSupplier = () -> chartSource.createPairChart(numeric);
		// The image is saved as soon as the renderer is called, and each call saves it again. Only
		// adding the image and the summary paragraph waits for the returned Runnable.
		c.renderer = data -> {
			String id = builder.saveImage("chart", data);
			return () -> {
				builder.addImage(numeric.getTitle(), id);
				// With minimum 1, maximum 9, average 4.5 and zero count 0, this reads: The M
				// within the sampled data-set is always between 1 and 9, with an average of 4.5.
				// There are 0 entries with a zero M., where M is getMeasureName.
				builder.writeParagraph(builder.paragraphBuilder()
					.text("The ").bold(numeric.getMeasureName()).text(" within the sampled data-set is always between ")
					.number(numeric.getMinimum() + "").text(" and ").number(numeric.getMaximum() + "")
					.text(", with an average of ").number(numeric.getAverage() + "")
					.text(". There are ").number(numeric.getZeroCount() + "").text(" entries with a zero ")
						.bold(numeric.getMeasureName() + "").text(".")
					.build());
			};
		};
		profile.charts.add(c);
	}

	@Override
	public void visit(ChartNode chartNode) {
		PendingChart c = new PendingChart();
		c.dataSupplier = () -> chartSource.createByteChart(chartNode);
		c.renderer = data -> inserter.createChartRunnable(builder, chartNode.getTitle(), data);
		profile.charts.add(c);
	}

	@Override
	public void visit(ColumnNode column) {
		PendingChart c = new PendingChart();
		c.dataSupplier = () -> chartSource.createBooleanChart(column);
		// Column charts use the fixed title Value Distribution instead of a title from the node.
		c.renderer = data -> inserter.createChartRunnable(builder, "Value Distribution", data);
		profile.charts.add(c);
	}

	@Override
	public void visit(NodeKind kind) {
		PendingChart c = new PendingChart();
		c.dataSupplier = () -> chartSource.createRegion(kind);
		c.renderer = data -> inserter.createChartRunnable(builder, kind.getTitle(), data);
		profile.charts.add(c);
	}
}
