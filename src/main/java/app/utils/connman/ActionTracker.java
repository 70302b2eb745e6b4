package app.utils.connman;

import java.time.ZonedDateTime;

import org.pmw.tinylog.Logger;

/**
 * Records the connection manager's actions while the AI helper is on, so its log shows what the
 * user did before asking.
 */
final class ActionTracker {

    private ActionTracker() {
    }

    /**
     * Logs the action: when, where, on what, which action and whether the user went through with
     * it.
     */
    static void track(ZonedDateTime time, String source, String target, String action, boolean confirmed) {
        Logger.info("{} {}: {} '{}' ({})", time, source, action, target, confirmed ? "done" : "cancelled");
    }
}
