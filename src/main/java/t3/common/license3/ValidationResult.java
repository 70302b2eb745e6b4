/*
 * Immutable outcome of one field check, holding the input, a sanitized suggestion and an error
 * message. Valid results use the input as the sanitized value with an empty message; errorMessage
 * is package-visible so LegacyLicense.validate can join messages across checks.
 */
package t3.common.license3;

public final class ValidationResult {
	private final boolean valid;
	private final String inputValue;
	private final String sanitizedValue;
	final String errorMessage;

	private ValidationResult(boolean valid, String inputValue, String sanitizedValue, String errorMessage) {
		this.valid = valid;
		this.inputValue = inputValue;
		this.sanitizedValue = sanitizedValue;
		this.errorMessage = errorMessage;
	}

	static ValidationResult ofValid(final String inputValue) {
		return new ValidationResult(true, inputValue, inputValue, "");
	}

	static ValidationResult ofInvalid(final String inputValue, final String sanitizedValue, final String errorMessage) {
		return new ValidationResult(false, inputValue, sanitizedValue, errorMessage);
	}

	public boolean isValid() {
		return valid;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getSanitizedValue() {
		return sanitizedValue;
	}
}
