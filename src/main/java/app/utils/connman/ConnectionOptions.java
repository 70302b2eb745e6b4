package app.utils.connman;

/**
 * Receives the progress of a connection action: status messages, errors and the end of the
 * action.
 */
public interface ConnectionOptions {

    /**
     * The last status message reported, or null if none.
     */
    String getLastMessage();

    void report(String message);

    /**
     * Reports one step of the action; with error set, t is the failure and exit tells whether the
     * action stops there.
     */
    void addUpdate(String message, boolean error, Throwable t, boolean exit);

    void done();
}
