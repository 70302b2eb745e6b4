package t3.common.license3;

/**
 * Cleans up a licence key as the user pasted it.
 */
public final class ChartLabelHost {

	private ChartLabelHost() {
	}

	/**
	 * @return the key without the spaces and line breaks that copying it from a mail or a page
	 *         adds, or null for null
	 */
	public static String normalizeKey(String key) {
		return key == null ? null : key.replaceAll("\\s+", "");
	}
}
