package t3.utils.gui.chart.style;

import java.util.Map;
import java.util.Optional;

import org.eclipse.swt.graphics.RGB;

/**
 * One value of a chart: its key (shown as the category, or read back by tooltips), its share and,
 * optionally, a fixed color.
 */
public class TypeProbability implements Map.Entry<Object, Number> {
    private final Object key;
    private Number probability;
    private RGB color;

    public TypeProbability(Object key, Number probability) {
        this.key = key;
        this.probability = probability;
    }

    @Override
    public Object getKey() {
        return key;
    }

    @Override
    public Number getValue() {
        return probability;
    }

    @Override
    public Number setValue(Number value) {
        Number old = probability;
        probability = value;
        return old;
    }

    public Number getProbability() {
        return probability;
    }

    public void setColor(RGB color) {
        this.color = color;
    }

    public Optional<RGB> getColor() {
        return Optional.ofNullable(color);
    }
}
