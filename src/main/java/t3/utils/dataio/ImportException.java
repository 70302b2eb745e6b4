/*
 * Unchecked exception holding only a message; reportFailureException hands one to an operation.
 */
package t3.utils.dataio;

public class ImportException extends RuntimeException {
	public ImportException(String msg){
		super(msg);
	}
}
