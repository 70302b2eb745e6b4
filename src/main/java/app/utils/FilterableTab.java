package app.utils;

/**
 * A tab of the main tab folder that tells whether the filter command applies to it and takes part
 * in closing.
 */
public interface FilterableTab extends TabCloseGuard {

    boolean isFilterable();

    /**
     * Asked before the tab closes; it may save its changes or cancel the close through the event.
     */
    void onClose(CloseEvent event);

    @Override
    default void checkBeforeClose(CloseEvent event) {
        onClose(event);
    }
}
