/*
 * Wraps a Double-to-String function as a JavaFX StringConverter, which AbstractChartStyler
 * installs as a NumberAxis tick label formatter; converting text back throws
 * NotImplementedException.
 */
package t3.utils.gui.chart.style;

import java.util.function.Function;

import javafx.util.StringConverter;

import org.apache.commons.lang3.NotImplementedException;

class FunctionNumberConverter extends StringConverter {
    final Function formatFunction;

    final AbstractChartStyler owner;

    FunctionNumberConverter(AbstractChartStyler owner, final Function f) {
        this.owner = owner;
        formatFunction = f;
    }

    /**
     * Widening any Number to double lets Integer or Long ticks reach a function that expects
     * Double, so Integer 5 is passed as 5.0.
     */
    public String format(final Number value) {
        return (String) formatFunction.apply(value.doubleValue());
    }

    public Double parse(final String s) {
        throw new NotImplementedException("Not implemented.");
    }

    @Override
    public Object fromString(final String string) {
        return parse(string);
    }

    @Override
    public String toString(final Object object) {
        return format((Number) object);
    }
}
