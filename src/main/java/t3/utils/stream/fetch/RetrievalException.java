/*
 * Unchecked error that DocumentRetriever hands to its listener as is, with no source prefix.
 */
package t3.utils.stream.fetch;

public class RetrievalException extends RuntimeException {

	public RetrievalException( String message, Throwable cause ) {
		super(message, cause);
	}
}
