package app.report;

import com.google.common.base.Function;

import java.util.Optional;
import java.util.function.Supplier;

import javafx.scene.Node;

/**
 * Holds how to produce the data of a chart and how to turn that data into
 * a step which inserts the chart.
 */
public class PendingChart {
	/**
	 * ReportVisitor fills these. The renderer receives the image of the chart that dataSupplier
	 * produced.
	 */
	public Supplier<Optional<Node>> dataSupplier;
	public Function<byte[], Runnable> renderer;
	public Runnable completion;

	protected PendingChart() {
	}
}
