package t3.utils.options;

/**
 * Which end of a collection the live schema scan reads first.
 */
public enum ScanMode {
	FIRST_ENTRIES("First documents"),
	LAST_ENTRIES("Last documents");

	private final String label;

	ScanMode(String label) {
		this.label = label;
	}

	/** The text shown in the preferences. */
	@Override
	public String toString() {
		return label;
	}
}
