package app.utils;

/**
 * A tab that is asked before it closes, so that it can save its changes or cancel the close
 * through the event.
 */
public interface TabCloseGuard {

    void checkBeforeClose(CloseEvent event);
}
