package t3.utils.json;

/**
 * Checks JSON text that the user typed.
 */
public interface JsonValidator {

	/**
	 * @param displayError whether the implementation may show the error to the user itself
	 * @return true when the text is valid
	 * @throws JsonParseException2 when the text does not parse
	 */
	boolean validateJson(String json, boolean displayError) throws JsonParseException2;
}
