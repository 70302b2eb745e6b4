package t3.utils.plan.ui;

/**
 * Element of the drawn plan view that can be bound to another element and found under the pointer.
 */
public interface ChartItem {
}
