package t3.utils.tracking;

import org.pmw.tinylog.Logger;

/**
 * Records the work results of usage tracking ({@link TrackingEvent}). As with the usage events,
 * the usage-statistics web service is not part of this program: each event is written to the log
 * and nothing is sent.
 */
public enum QueryCodeTracker {
    INSTANCE;

    private void mark(TrackingEvent event) {
        Logger.debug("Tracking event {}", event);
    }

    public void markQueryCodeGenerated() {
        mark(TrackingEvent.QUERY_CODE_GENERATED);
    }

    public void markQuerySearchInExecuted() {
        mark(TrackingEvent.SEARCH_IN_EXECUTED);
    }
}
