package t3.utils.gui.chart.style;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Collects the values of a chart from map entries (key and number), keeping the colors of
 * entries that are TypeProbability already.
 */
public class ChartDataBuilder {
    private final List<TypeProbability> entries = new ArrayList<>();

    private ChartDataBuilder() {
    }

    /** Takes the entries as they are, in their order. */
    public static ChartDataBuilder ofEntries(Collection<? extends Map.Entry<?, ? extends Number>> entries) {
        return ofValues(entries);
    }

    /** Takes the key and number of each entry, in their order. */
    public static ChartDataBuilder ofValues(Collection<? extends Map.Entry<?, ? extends Number>> entries) {
        ChartDataBuilder result = new ChartDataBuilder();
        for (Map.Entry<?, ? extends Number> e : entries) {
            result.entries.add(e instanceof TypeProbability ? (TypeProbability) e
                    : new TypeProbability(e.getKey(), e.getValue()));
        }
        return result;
    }

    public List<TypeProbability> build() {
        return entries;
    }
}
