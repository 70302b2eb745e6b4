/*
 * Adapts a format function into a JavaFX StringConverter for Double values: toString casts its
 * argument to Double and returns the function's result as a String, while text is never converted
 * back.
 */
package t3.utils.gui.chart.style;

import java.util.function.Function;

import javafx.util.StringConverter;

import org.apache.commons.lang3.NotImplementedException;

class DoubleFunctionConverter extends StringConverter {
    final Function formatFunction;

    final ShareChartBuilder owner;

    DoubleFunctionConverter(ShareChartBuilder owner, final Function f) {
        this.owner = owner;
        formatFunction = f;
    }

    public String format(final Double value) {
        return (String) formatFunction.apply(value);
    }

    /**
     * Every call, including those through fromString, throws NotImplementedException.
     */
    public Double parse(final String s) {
        throw new NotImplementedException("Not implemented.");
    }

    @Override
    public Object fromString(final String string) {
        return parse(string);
    }

    @Override
    public String toString(final Object object) {
        // Any Number that is not a Double, such as an Integer, fails here with ClassCastException.
        return format((Double) object);
    }
}
