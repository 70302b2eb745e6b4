package app.report;

import com.google.common.base.Function;

import java.util.function.Supplier;

/**
 * Holds how to produce the data of a chart and how to turn that data into
 * a step which inserts the chart.
 */
public class PendingChart {
	/**
	 * ReportVisitor fills these. The renderer receives whatever dataSupplier produced.
	 */
	public Supplier dataSupplier;
	public Function renderer;
	public Runnable completion;

	protected PendingChart() {
	}
}
