package app.utils;

import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Binds one property of a model object to an editor: its value type, how to set and get it, and
 * the label shown next to the editor.
 */
public class FieldBinding {

    private final Class type;
    private final BiConsumer setter;
    private final Function getter;
    private final String label;

    public <M, V> FieldBinding(Class<V> type, BiConsumer<M, V> setter, Function<M, V> getter, String label) {
        this.type = type;
        this.setter = setter;
        this.getter = getter;
        this.label = label;
    }

    public Class getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Reads the property from the given model object.
     */
    public Object read(Object model) {
        return getter.apply(model);
    }

    /**
     * Writes the property to the given model object.
     */
    public void write(Object model, Object value) {
        setter.accept(model, value);
    }
}
