package app.utils.gui;

/**
 * A tab's content that may refuse to be closed (for instance while it has unsaved work).
 */
public interface ClosableTab {

    /**
     * Asked before the tab closes; false keeps it open. A tab that doesn't override this never
     * refuses.
     *
     * @param force whether the close was forced, without confirmation prompts
     */
    default boolean requestClose(boolean force) {
        return onClose(force);
    }

    /** The name some tabs override {@link #requestClose(boolean)} under. */
    default boolean onClose(boolean force) {
        return close(force);
    }

    /** The name some tabs override {@link #requestClose(boolean)} under. */
    default boolean close(boolean force) {
        return closeTab(force);
    }

    /** The name some tabs override {@link #requestClose(boolean)} under. */
    default boolean closeTab(boolean force) {
        return tryClose(force);
    }

    /** The name some tabs override {@link #requestClose(boolean)} under. */
    default boolean tryClose(boolean force) {
        return canClose(force);
    }

    /** The name some tabs override {@link #requestClose(boolean)} under. */
    default boolean canClose(boolean force) {
        return true;
    }
}
