/*
 * The same adaptation for Runnable: any Exception from run is rethrown wrapped in a
 * RuntimeException.
 */
package t3.purge;

@FunctionalInterface
public interface ThrowingRunnable {

    void run() throws Exception;

    static Runnable toRunnable(ThrowingRunnable runnable) {
        return () -> {
            try {
                runnable.run();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        };
    }
}
