package t3.utils.typescript;

/**
 * Told when the engine's startup (or shutdown) task has finished.
 */
@FunctionalInterface
public interface StartupCallback {

    /**
     * @param success on startup, whether the engine is available; on shutdown, whether it is no
     *                longer available
     */
    void startupFinished (boolean success);
}
