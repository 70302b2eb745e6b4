package t3.utils.plan.ui.chart;

import t3.utils.graphics.Renderable;
import t3.utils.plan.ui.ChartItem;
import t3.utils.plan.ui.LayoutNode;

/**
 * Drawn element that takes the elements built under it through {@link #bind(ChartItem)}.
 */
public interface ChartContainer extends Renderable {

    /**
     * Takes an element built under this one, to be drawn relative to it.
     */
    void bind(ChartItem item);

    @Override
    default void attachNode(LayoutNode node) {
        bind(node);
    }
}
