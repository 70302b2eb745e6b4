package app.utils;

/**
 * A tab that takes part in closing: asked before it closes, it may save its changes or cancel the
 * close through the event.
 */
public interface CloseHandler extends TabCloseGuard {

    void onCloseRequested(CloseEvent event);

    @Override
    default void checkBeforeClose(CloseEvent event) {
        onCloseRequested(event);
    }
}
