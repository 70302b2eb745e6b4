/*
 * Unchecked exception raised when a tool command cannot be prepared, for example an unsupported
 * tool version or failed SSH tunnels.
 */
package app.command;

public class CommandException extends RuntimeException {
    public CommandException(String msg) {
        super(msg);
    }

    public CommandException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public CommandException(Throwable cause) {
        super(cause);
    }
}
