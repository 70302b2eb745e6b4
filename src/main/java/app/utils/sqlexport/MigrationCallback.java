/*
 * Export listener used by exportAllToSql: on any message or error for a unit, it clears the
 * run-state flag of that unit's owner by id and ignores the message or error itself.
 */
package app.utils.sqlexport;

import t3.utils.dataio.RunStateRegistry;

class MigrationCallback implements SqlExportTarget {
	final SqlMigrationService service;

	MigrationCallback(SqlMigrationService service) {
		this.service = service;
	}

	@Override
	public void reportMessage(ExportUnit unit, String message) {
		RunStateRegistry.getInstance().markNotRunning(unit.getOwner().getId());
	}

	@Override
	public void reportError(ExportUnit unit, Throwable error) {
		RunStateRegistry.getInstance().markNotRunning(unit.getOwner().getId());
	}
}
