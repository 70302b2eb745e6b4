/*
 * Unchecked exception for license failures, built from a message or cause.
 */
package t3.common.license2;

public class LicenseException extends RuntimeException {
	public LicenseException(String message) {
		super(message);
	}

	public LicenseException(Throwable cause) {
		super(cause);
	}
}
