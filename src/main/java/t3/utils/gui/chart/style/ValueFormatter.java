package t3.utils.gui.chart.style;

/**
 * Makes the label of a chart value from the id of its series and its x and y parts.
 */
@FunctionalInterface
public interface ValueFormatter {

    String format(Object id, Object x, Object y);
}
