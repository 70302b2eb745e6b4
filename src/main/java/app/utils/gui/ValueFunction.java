package app.utils.gui;

import java.util.function.Supplier;

/**
 * Function applied to two values and a reference supplier.
 */
@FunctionalInterface
public interface ValueFunction<T,V,U> {
    /**
     * The second argument has the same type as the result.
     */
    V apply(T a, V b, Supplier<U> refSupplier);
}
