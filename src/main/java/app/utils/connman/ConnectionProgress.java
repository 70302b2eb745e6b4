package app.utils.connman;

import com.thoughtworks.xstream.XStream;

/**
 * Receives the progress of a connection action: status messages, errors and the end of the
 * action.
 */
public interface ConnectionProgress {

    /**
     * The last status message reported, or null if none.
     */
    String getLastMessage();

    void report(String message);

    /**
     * Reports one step of the action; with error set, t is the failure. A step that does not apply
     * (notApplicable) shows as "n/a", without its error.
     */
    void addUpdate(String message, boolean error, Throwable t, boolean notApplicable);

    void done();

    /**
     * The options a saved connection carries with it (its collection history setting) get short
     * element names in the connections file.
     */
    static void registerAliases(XStream xs) {
        xs.alias("CollectionHistoryOptions", CollectionHistoryOptions.class);
        xs.alias("HistoryMode", HistoryMode.class);
    }
}
