package t3.utils.gui.chart.style;

/**
 * Makes the label of a chart value from the id of its series and its x and y parts.
 */
@FunctionalInterface
public interface LabelFormatter3 {

    String format(Object id, Object x, Object y);
}
