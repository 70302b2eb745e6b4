package app.utils;

/**
 * A tab that takes part in the main window's save command and in closing.
 */
public interface TabActions extends TabCloseGuard {

    boolean isAutoSaveEnabled();

    boolean isDirtyCheckEnabled();

    /**
     * Called by the save command.
     */
    void onSaveRequested();

    /**
     * Whether the save command can act now.
     */
    default boolean canProceed() {
        return isAutoSaveEnabled();
    }

    /**
     * Asked before the tab closes; it may save its changes or cancel the close through the event.
     */
    void handleEvent(CloseEvent event);

    @Override
    default void checkBeforeClose(CloseEvent event) {
        handleEvent(event);
    }
}
