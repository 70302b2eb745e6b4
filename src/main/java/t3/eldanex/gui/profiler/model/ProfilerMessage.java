/*
 * Holds the fixed texts of the query profiler as enum constants, each a short headline plus an
 * explanation, and builds a styled string that joins them with the headline in bold. Nothing here
 * fills format arguments, so a caller using a message with %s must format it itself;
 * getStyledFullMessage shows such placeholders unchanged.
 */
package t3.eldanex.gui.profiler.model;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.TextStyle;

/**
 * The messages of the query profiler: a short message, shown in bold, and the text that explains
 * it. Some take format arguments (%s).
 */
public enum ProfilerMessage {
    UNSUPPORTED("The database profiler is not available.",
            "This server does not support the MongoDB Database Profiler."),
    NO_PERMISSION("You don't have permission to use the database profiler.",
            "Ask your administrator for the privileges to view the system.profile collection and to enable the profiler on this database."),
    UNABLE_TO_GET_PROFILING_STATUS("Unable to get the profiler status.",
            "The server did not report the profiling level of this database."),
    UNABLE_TO_SET_PROFILING_STATUS("Unable to set the profiler status.",
            "The server did not change the profiling level of this database."),
    OFF("The database profiler is off.",
            "Turn on the profiler to collect data about slow queries."),
    /**
     * Its explanation takes two %s arguments, filled in the order they appear.
     */
    ERROR_CONNECTING_REPLICA_MEMBER("Error connecting",
            "Couldn't connect to the replica set member %s: %s"),
    QUERY_PROFILER_INFO_MESSAGE("Query Profiler",
            "The Query Profiler shows the find and aggregation queries that the MongoDB Database Profiler collected in the system.profile collection."),
    SHARDED_NOT_SUPPORTED("Sharded clusters are not supported.",
            "Connect to a member of the shard to profile its queries."),
    PERMISSION_TO_CONFIGURE_AND_NO_PERMISSION_TO_VIEW("You can turn the profiler on and off, but you can't view its data.",
            "Ask your administrator for the privilege to read the system.profile collection."),
    NO_PERMISSION_TO_TURN_OFF("The profiler is on, but you don't have permission to turn it off.",
            "Ask your administrator for the enableProfiler privilege."),
    NO_PERMISSION_TO_TURN_ON("The profiler is off, and you don't have permission to turn it on.",
            "Ask your administrator for the enableProfiler privilege."),
    /**
     * Its %s sits in the short message, not the explanation, so the short message is the text to
     * format.
     */
    ON_READ_AND_WRITE_NO_SLOW_QUERY_MATCHING_WITH_TIMEFRAME("No slow queries %s.",
            "The profiler is on and collects the queries that take longer than 100 milliseconds.");

    private final String shortMessage;
    private final String message;

    ProfilerMessage(String shortMessage, String message) {
        this.shortMessage = shortMessage;
        this.message = message;
    }

    public String getShortMessage() {
        return shortMessage;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The short message in bold, followed by the message.
     */
    public StyledString getStyledFullMessage() {
        StyledString string = new StyledString(shortMessage, new StyledString.Styler() {
            @Override
            public void applyStyles(TextStyle textStyle) {
                // Only the short message gets this style; the bold font comes from the JFace font
                // registry, derived from the default font.
                textStyle.font = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
            }
        });
        // The explanation is appended unstyled after a single space.
        return string.append(" ").append(message);
    }
}
