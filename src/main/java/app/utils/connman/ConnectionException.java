package app.utils.connman;

import com.google.common.base.Strings;

/**
 * Exception thrown by connection managers that always provides a descriptive message string.
 */
public class ConnectionException extends Exception {

    /**
     * Constructor
     *
     * @param msg Exception message.
     */
    public ConnectionException(String msg) {
        super(msg);
    }

    /**
     * Constructor
     *
     * @param msg Exception message.
     * @param t Exception cause.
     */
    public ConnectionException(String msg, Throwable t) {
        super(msg, t);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessage() {
        // Falls back to a description of the cause, then to "Unknown error", so the message is
        // never null or empty.
        String msg = super.getMessage();
        if (Strings.isNullOrEmpty(msg)) {
            msg = app.utils.ExceptionMessages.describe(getCause());
        }
        return Strings.isNullOrEmpty(msg) ? "Unknown error" : msg;
    }

}
