package app.utils.docsview;

/**
 * Stops an operation before it starts (see {@code Operation.prepare()}); the message gives the
 * reason.
 */
public class OperationException extends RuntimeException {

	public OperationException(String message) {
		super(message);
	}
}
