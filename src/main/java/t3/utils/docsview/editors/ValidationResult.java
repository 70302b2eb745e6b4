package t3.utils.docsview.editors;

/**
 * Pairs a value with an error message, both set in the constructor and returned through two
 * getters.
 */
public class ValidationResult {

	Object value;
	String errorMessage;
	
	public ValidationResult(Object value, String errorMessage) {
		super();
		this.value = value;
		this.errorMessage = errorMessage;
	}
	
	public Object getValue() {
		return value;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	
}
