package t3.utils.telemetry;

import org.pmw.tinylog.Logger;

/**
 * Usage events of the account and the shortcuts. The usage-statistics web service is not part of
 * this program: each event is written to the log and nothing is sent.
 */
public final class TelemetryTracker {

    private static final TelemetryTracker INSTANCE = new TelemetryTracker();

    private TelemetryTracker() {
    }

    public static TelemetryTracker getInstance() {
        return INSTANCE;
    }

    private void log(String event) {
        Logger.debug("Usage event {}", event);
    }

    /** A keyboard shortcut was used. */
    public void trackShortcut() {
        log("shortcut");
    }

    /** The user signed out and stayed in the program. */
    public void trackSignOut() {
        log("signOut");
    }

    /** The user signed out, which closes the program. */
    public void trackSignOutAndClose() {
        log("signOutAndClose");
    }
}
