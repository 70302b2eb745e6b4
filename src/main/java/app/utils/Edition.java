package app.utils;

/**
 * The editions of the program, from the free edition up. Each later edition includes the features
 * of the earlier ones (see EditionDialogBase, "including all of Basic").
 */
public enum Edition {
	FREE("Free", 0),
	CORE("Basic", 1),
	PRO("Pro", 2),
	ENTERPRISE("Ultimate", 3);

	private final String displayName;
	private final int softwareId;

	Edition(String displayName, int softwareId) {
		this.displayName = displayName;
		this.softwareId = softwareId;
	}

	/**
	 * The short edition name shown to users, e.g. "Pro".
	 */
	public String displayString() {
		return displayName;
	}

	/**
	 * The program name followed by the edition name.
	 */
	public String getFullAppDisplayString() {
		return AppInfo.getName() + " " + displayName;
	}

	/**
	 * The number that identifies the edition in account licences.
	 */
	public int getSoftwareId() {
		return softwareId;
	}
}
