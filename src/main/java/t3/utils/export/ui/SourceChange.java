package t3.utils.export.ui;

import app.utils.connman.OpenConnection;

/**
 * A change of an export unit's source, as the source section reports it to the unit's tab: the
 * connection of the new source, whether the source replaced still had changes pending, whether
 * the fields are to be scanned again, and whether the new source brought its own find options (a
 * query of the same kind keeps the old ones).
 */
class SourceChange {
	private final OpenConnection connection;
	private final boolean dirty;
	private final boolean scan;
	private final boolean preserveFindOptions;

	SourceChange(OpenConnection connection, boolean dirty, boolean scan, boolean preserveFindOptions) {
		this.connection = connection;
		this.dirty = dirty;
		this.scan = scan;
		this.preserveFindOptions = preserveFindOptions;
	}

	OpenConnection getConnection() {
		return connection;
	}

	/** Whether the options view is made anew: the new source has options of its own. */
	boolean requiresRebuild() {
		return preserveFindOptions;
	}

	/** Whether the fields of the new source are scanned. */
	boolean requiresRefresh() {
		return scan;
	}

	/** Whether the source replaced still had changes pending. */
	boolean getFlags() {
		return dirty;
	}
}
