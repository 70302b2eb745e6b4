package t3.utils.plan.ui.chart;

import t3.utils.plan.ui.ChartItem;

/**
 * Element of the drawn plan view that other elements are attached to.
 */
public interface ChartNode extends ChartItem {
}
