package t3.core;

import java.util.function.Function;

/**
 * Adapts functions that throw checked exceptions to the java.util.function types.
 */
public final class Unchecked {

    @FunctionalInterface
    public interface ThrowingFunction<T, R> {
        R apply(T t) throws Exception;
    }

    private Unchecked() {
    }

    /**
     * A checked exception of the function is rethrown wrapped in a RuntimeException.
     */
    public static <T, R> Function<T, R> toFunction(ThrowingFunction<T, R> function) {
        return t -> {
            try {
                return function.apply(t);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        };
    }
}
