/*
 * Adapts a function that may throw checked exceptions to java.util.function.Function; any
 * Exception, unchecked ones included, is rethrown wrapped in a RuntimeException.
 */
package t3.purge;

import java.util.function.Function;

@FunctionalInterface
public interface ThrowingFunction {

    Object call(Object arg) throws Exception;

    static Function toFunction(ThrowingFunction callable) {

        return arg -> {
            try {
                return callable.call(arg);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        };
    }

}
