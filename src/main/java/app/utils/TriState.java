package app.utils;

/**
 * The state of a three-state check box: checked, unchecked, or MIDDLE (grayed) for a mix.
 */
public enum TriState {
	TRUE, FALSE, MIDDLE;

	/** The state of a value that may be unset: null (not set) gives MIDDLE. */
	public static TriState fromBoolean(Boolean value) {
		return value == null ? MIDDLE : value ? TRUE : FALSE;
	}

	/** Whether the state is TRUE; MIDDLE counts as not checked. */
	public boolean toBoolean() {
		return this == TRUE;
	}

	/**
	 * Combines the states of several items: the common state while they agree, MIDDLE once they
	 * differ. A null {@code combined} (nothing combined yet) gives {@code state}.
	 */
	public static TriState and(TriState state, TriState combined) {
		if (combined == null || combined == state) {
			return state;
		}
		return MIDDLE;
	}
}
