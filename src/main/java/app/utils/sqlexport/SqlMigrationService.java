/*
 * Runs migrations in two directions: units from a MongoConnection source go to a SQL database or
 * to SQL script files, and SQL tables go into collections. Each run passes licence checks, claims
 * a run-state flag through RunStateRegistry.tryStart on the config id, resolves and authenticates
 * connections, then builds a parent Operation with one child Operation per unit. Every child hands
 * a DocumentTransfer to DocumentTransferService.runExport. The run flag is shared state: several
 * early returns, the parent's error handler and listeners such as MigrationCallback clear it.
 * Incremental export units read their resume point and attributes from ActiveOperationRegistry,
 * and the per-unit handlers mark progress or failure there.
 */
package app.utils.sqlexport;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.license.limits.LicenseLimits;
import app.task.DisplayNames;
import t3.veltavio.connection.SqlConnectionHolder;
import t3.veltavio.connection.SqlConnectionInfo;
import app.utils.AppDataLocations;
import app.utils.AppInfo;
import app.utils.ExceptionMessages;
import app.utils.Feature;
import t3.utils.analytics.Analytics;
import app.utils.connman.ConnectionManager;
import app.utils.connman.MongoConnection;
import app.utils.connman.SqlConnectionManager;
import t3.utils.connman.cache.CachedConnectionProvider;
import t3.utils.connman.cache.ConnectionProviders;
import t3.utils.data.io.DocumentTransferService;
import t3.utils.dataio.ImportException;
import t3.utils.data.io.PathSanitizer;
import t3.utils.dataio.RunStateRegistry;
import t3.utils.transfer.docs.source.DocumentImportSession;
import t3.utils.data.io.incremental.ActiveOperationRegistry;
import t3.utils.data.io.targets.CollectionRef;
import t3.utils.transfer.docs.sink.DocumentBase;
import t3.utils.transfer.DocumentTransfer;
import app.utils.sqlexport.mongomappings.CollectionMapping;
import t3.utils.sqlmigration.MigrationJob;
import t3.utils.sqlmigration.MigrationUnit;
import t3.utils.sqlmigration.SourceType;
import t3.utils.ak.lookup.SqlDataSource;
import t3.utils.operations.Operation;
import t3.utils.tasks.TaskOption;
import t3.utils.tasks.TaskService;
import t3.utils.widgets.SwtUtils;

public class SqlMigrationService {

	/**
	 * Builds the parent Operation and each export unit's child Operation; import units take their
	 * child from the app window's task service instead.
	 */
	private final TaskService jobFactory;
	/**
	 * Each DocumentTransfer built here is handed to runExport together with its Operation.
	 */
	private final DocumentTransferService migrationRunner;
	/**
	 * Called when needed to get the window for authentication prompts and run-state failure
	 * dialogs.
	 */
	private final Supplier<Shell> shellSupplier;

	public SqlMigrationService(TaskService jobFactory, DocumentTransferService migrationRunner, Supplier<Shell> shellSupplier) {
		this.jobFactory = jobFactory;
		this.migrationRunner = migrationRunner;
		this.shellSupplier = shellSupplier;
	}

	public void exportAllToSql(app.utils.sqlexport.MigrationJob appWindow, boolean forceRun) {
		// Runs all units of the job with a MigrationCallback, so each unit's success or error
		// clears the owner's run flag; the returned map is dropped.
		exportToSql(appWindow.getUnits(), appWindow, new MigrationCallback(this), forceRun);
	}

	public Map<ExportUnit, RecordSessionContext> exportToSql(List<ExportUnit> units, app.utils.sqlexport.MigrationJob eldanex, SqlExportTarget listener, boolean forceRun) {
		// These licence gates return an empty map, while later failures inside the target-specific
		// methods can return null, so callers must handle both.
		if (!AppInfo.hasFeature(Feature.SQL_MIGRATION)) {
			Logger.error("Migration To SQL is not available with the current license");
			return Collections.emptyMap();
		}
		if (!app.utils.sqlexport.MigrationJob.isFormatAvailable(eldanex.getTarget())) {
			Logger.error("The export target '" + eldanex.getTarget().getDisplayName() + "' is not available with the current license");
			return Collections.emptyMap();
		}
		if (eldanex.isDatabaseTarget()) {
			return exportToDatabase(eldanex, units, listener, forceRun);
		} else {
			return exportToDirectory(eldanex, units, listener, forceRun);
		}
	}

	private Map<ExportUnit, RecordSessionContext> exportToDatabase(app.utils.sqlexport.MigrationJob eldanex, Collection<ExportUnit> units, SqlExportTarget listener, boolean forceRun) {
		// tryStart is called even for forced runs; started records whether this call set the flag,
		// and the connection checks below clear it only when started is true.
		boolean started = RunStateRegistry.getInstance().tryStart(eldanex.getId());
		// A normal run that finds the flag already set shows a dialog and stops; a forced run goes
		// on until a job exists so the conflict can be reported on that job.
		if (!forceRun && !started) {
			RunStateRegistry.getInstance().showFailure("migration to SQL", "One or more units of this migration to SQL are already running.", shellSupplier);
			return null;
		}
		// The cast assumes the source id resolves to a MongoConnection; null means the id is
		// unknown.
		var c1 = (MongoConnection) ConnectionManager.getInstance().getConnection(eldanex.getSourceConnectionId());
		if(c1 == null) {
			Logger.error("Could not resolve source connection for export: " + eldanex.getSourceConnectionId());
			if (started) {
				RunStateRegistry.getInstance().markNotRunning(eldanex.getId());
			}
			return null;
		}
		// Authentication runs before the target is resolved, but a null result is acted on only
		// after the parent job exists, so the failure is reported against that job.
		MongoConnection authentication = ConnectionManager.getInstance().authenticate(c1, shellSupplier.get(), forceRun);
		var c2 = (SqlConnectionInfo) SqlConnectionManager.getInstance().getConnection(eldanex.getTargetConnectionId());
		if(c2 == null) {
			Logger.error("Could not resolve target connection for export: " + eldanex.getTargetConnectionId());
			if (started) {
				RunStateRegistry.getInstance().markNotRunning(eldanex.getId());
			}
			return null;
		}
		// Each vendor format needs its own licence feature; these checks return an empty map.
		if (c2.getFormat().isOracle() && !AppInfo.hasFeature(Feature.ORACLE_DB)) {
			Logger.error("Export to Oracle Database is not available with the current license");
			return Collections.emptyMap();
		}
		if (c2.getFormat().isSybase() && !AppInfo.hasFeature(Feature.SYBASE_DB)) {
			Logger.error("Export to Sybase Database is not available with the current license");
			return Collections.emptyMap();
		}
		if (c2.getFormat().isDB2() && !AppInfo.hasFeature(Feature.DB2)) {
			Logger.error("Export to IBM DB2 Database is not available with the current license");
			return Collections.emptyMap();
		}
		SqlConnectionHolder connection2 = new SqlConnectionHolder(c2);
		// Parent job for all units; its description lists both connections on separate lines.
		Operation job = createMigrationJob(
				"MongoDB source connection: " + c1.describe(true),
				"SQL target connection: " + c2.describe(true), eldanex.getId());
		// A forced run that found the flag set reports the conflict on the parent job and starts
		// no units, leaving the flag untouched.
		if (forceRun && !started) {
			RunStateRegistry.getInstance().reportFailureException("migration to SQL", "One or more units of this migration to SQL are already running.", job);
			return null;
		}
		if (authentication == null) {
			Exception t = new Exception("Authentication failed");
			RunStateRegistry.getInstance().reportFailureException("migration to SQL", t.getMessage(), job);
			// Only one unit from the collection receives the error callback; the others get none.
			listener.reportError(units.stream().findAny().get(), t);
			return null;
		}
		// One provider built from the authenticated connection is shared by all units of this run.
		CachedConnectionProvider connectionProvider = ConnectionProviders.create(authentication);
		Analytics.INSTANCE.logExecutedMigrationToSql(eldanex.getTarget(), units.size(), (int) units.stream().filter(o -> o.isIncremental()).count());

		Map<ExportUnit, RecordSessionContext> result = new HashMap<>();
		// Log names stay unique within one run, so two units over a collection named orders log to
		// orders.log and orders_1.log.
		Set<String> usedNames = new HashSet<>();
		for (ExportUnit unit : units) {
			String fileName = uniqueFileName(unit.getMapping().getCollection().getName(), usedNames);
			result.put(unit, migrateUnitToDatabase(job, unit, connectionProvider, connection2, listener, fileName + ".log"));
		}
		return result;
	}

	// Appends _1, _2, ... until the name is not yet in usedNames, then records it
	private String uniqueFileName(String name, Set<String> usedNames) {
        String fileName = name;
        int i = 1;
        // With usedNames {a, a_1}, name a tries a and a_1, then returns a_2 and adds it to the
        // set.
        while (usedNames.contains(fileName)) {
            fileName = name + "_" + i;
            i++;
        }
        usedNames.add(fileName);
        return fileName;
    }

	private Map<ExportUnit, RecordSessionContext> exportToDirectory(app.utils.sqlexport.MigrationJob eldanex, Collection<ExportUnit> units, SqlExportTarget listener, boolean forceRun) {
		// The directory is sanitized before anything else; an empty result ends the run with an
		// empty map.
		String sanitizedDirectoryPath = PathSanitizer.sanitize(eldanex.getTargetDirectory());
		boolean started = RunStateRegistry.getInstance().tryStart(eldanex.getId());
		if (!forceRun && !started) {
			RunStateRegistry.getInstance().showFailure("migration to SQL", "One or more units of this migration to SQL are already running.", shellSupplier);
			return null;
		}
		var c1 = (MongoConnection) ConnectionManager.getInstance().getConnection(eldanex.getSourceConnectionId());
		if(c1 == null) {
			Logger.error("Could not resolve source connection for export: " + eldanex.getSourceConnectionId());
			if (started) {
				RunStateRegistry.getInstance().markNotRunning(eldanex.getId());
			}
			return null;
		}
		MongoConnection authentication = ConnectionManager.getInstance().authenticate(c1, shellSupplier.get(), forceRun);
		// Checked only after authenticate, so the user can see a login prompt before the
		// empty-path error is logged.
		if (StringUtils.isEmpty(sanitizedDirectoryPath)) {
			Logger.error("The target directory path is empty.");
			if (started) {
				RunStateRegistry.getInstance().markNotRunning(eldanex.getId());
			}
			return Collections.emptyMap();
		}
		Operation job = createMigrationJob("MongoDB source connection: " + c1.describe(true), "SQL target directory: " + sanitizedDirectoryPath, eldanex.getId());
		if (forceRun && !started) {
			RunStateRegistry.getInstance().reportFailureException("migration to SQL", "One or more units of this migration to SQL are already running.", job);
			return null;
		}
		if (authentication == null) {
			Exception t = new Exception("Authentication failed");
			RunStateRegistry.getInstance().reportFailureException("migration to SQL", t.getMessage(), job);
			listener.reportError(units.stream().findAny().get(), t);
			return null;
		}
		Map<ExportUnit, RecordSessionContext> result = new HashMap<>();
		CachedConnectionProvider connectionProvider = ConnectionProviders.create(authentication);
		Analytics.INSTANCE.logExecutedMigrationToSql(eldanex.getTarget(), units.size(), (int) units.stream().filter(o -> o.isIncremental()).count());
		for (ExportUnit unit : units) {
			// Unlike the database path, no log-name deduplication happens here; migrateUnitToFile
			// derives names from each unit's own name.
			result.put(unit, migrateUnitToFile(job, unit, connectionProvider, sanitizedDirectoryPath, listener));
		}
		return result;
	}

	private RecordSessionContext migrateUnitToDatabase(Operation parent, ExportUnit unit, CachedConnectionProvider connectionProvider, SqlConnectionHolder sqlConnection,
			SqlExportTarget listener, String logFileName) {
		File logFile = null;
		if (logFileName != null) {
			// requireNonNull turns an unresolved application-data path into a NullPointerException
			// instead of a null log file.
			logFile = Objects.requireNonNull(AppDataLocations.getPath(logFileName)).toFile();
		}
		final ActiveOperationRegistry registry = ActiveOperationRegistry.getInstance();
		final Operation job = jobFactory
				.newOperation()
				.withParent(parent)
				.onSuccess(createMessageHandler(unit, listener))
				.onError(createErrorHandler(unit, listener))
				.setLabel(new StyledString(unit.getSourceName()).append(" → ").append(unit.getTargetName()))
				.addOption(TaskOption.ADD_PROGRESS_AT_END);
		if (logFile != null)
			job.setLogPath(logFile.toPath());

		DocumentImportSession source;
		try {
			// Incremental units resume from the operation recorded under their id; full runs pass
			// null.
			if (unit.isIncremental()) {
				source = unit.createSource(connectionProvider, registry.find(unit.getId()));
			} else {
				source = unit.createSource(connectionProvider, null);
			}
		} catch (Exception e) {
			// The failure is recorded on the unit's job and this unit's map entry becomes null;
			// the remaining units still run.
			job.fail("Could not create document sources", e);
			return null;
		}

		// The sink works on the copy from copyMapping rather than on the unit's own mapping
		// object.
		var mapping = copyMapping(unit.getMapping());

		final String tableName = unit.getTargetTableName();
		SqlDatabaseSink sink;
		boolean newOp = true;
		Map<String, String> attributes = new HashMap<>();
		if (unit.isIncremental()) {
			// newOp stays true for full runs and for incremental units with no resume point yet (a
			// scan records an operation before the first run); attributes stay empty without one.
			newOp = registry.getResumePoint(unit.getId()) == null;
			if (ActiveOperationRegistry.getInstance().find(unit.getId()) != null)
				attributes = ActiveOperationRegistry.getInstance().find(unit.getId()).getAttributes();
		}
		sink = new SqlDatabaseSink(sqlConnection, tableName, mapping, logFile, newOp, attributes);
		// For incremental units the transfer writes through the unit's wrapper, while session and
		// bindings are still read from the unwrapped sink below.
		DocumentBase sinkRef = sink;

		if (unit.isIncremental()) {
			sinkRef = unit.toDocumentBase(sink);
		}
		DocumentTransfer task = new DocumentTransfer(source, sinkRef);
		// The context below is built as soon as this call returns.
		migrationRunner.runExport(task, job);

		var session = sink.getSession();
		// sink::getBindings is passed as a method reference, so bindings are read when the context
		// asks for them rather than now.
		return new RecordSessionContext(session, new MigrationSession(source, sink, job), sink::getBindings);
	}

	private RecordSessionContext migrateUnitToFile(Operation parent, ExportUnit unit, CachedConnectionProvider connectionProvider, String targetDirectory, SqlExportTarget listener) {
		// Unit name, source name and directory all pass through the unit's sanitize before
		// becoming paths; the log is the data file name plus .log in the same directory.
		String fileName = unit.sanitize(unit.getUnitName());
		String collectionName = unit.sanitize(unit.getSourceName());
		String sanitizedTargetDirectory = unit.sanitize(targetDirectory);
		var dataFile = new File(sanitizedTargetDirectory, fileName);
		var logFile = new File(sanitizedTargetDirectory, fileName + ".log");
		final Operation job = jobFactory.newOperation()
				.withParent(parent)
				.onSuccess(createMessageHandler(unit, listener))
				.onError(createErrorHandler(unit, listener))
				.setTitle(String.format("%s → %s", collectionName, fileName))
				.addOption(TaskOption.ADD_PROGRESS_AT_END);
		// Location and log path are set on the job before the transfer is handed over.
		job.setLocation(dataFile.toPath());
		job.setLogPath(logFile.toPath());
		DocumentImportSession source = null;
		DocumentBase sinkRef = null;
		SqlScriptSink sink = null;
		try {
			if (unit.isIncremental()) {
				// Same source choice as on the database path: the recorded operation for
				// incremental units, null otherwise.
				source = unit.createSource(connectionProvider, ActiveOperationRegistry.getInstance().find(unit.getId()));
			} else {
				source = unit.createSource(connectionProvider, null);
			}
		} catch (Exception e) {
			job.fail("Could not create source", e);
			return null;
		}
		
		var mapping = copyMapping(unit.getMapping());
		boolean newOp = true;
		Map<String, String> attributes = new HashMap<>();
		if (unit.isIncremental()) {
			// newOp and attributes follow the same rules as in migrateUnitToDatabase.
			newOp = ActiveOperationRegistry.getInstance().getResumePoint(unit.getId()) == null;
			if (ActiveOperationRegistry.getInstance().find(unit.getId()) != null)
				attributes = ActiveOperationRegistry.getInstance().find(unit.getId()).getAttributes();
		}
		// The script sink receives the absolute path of the data file.
		sink = new SqlScriptSink(dataFile.getAbsolutePath(), mapping, logFile, newOp, attributes);
		sinkRef = sink;

		if (unit.isIncremental()) {
			sinkRef = unit.toDocumentBase(sink);
		}
		DocumentTransfer task = new DocumentTransfer(source, sinkRef);
		migrationRunner.runExport(task, job);

		var session = sink.getSession();
		return new RecordSessionContext(session, new MigrationSession(source, sink, job), sink::getBindings);
	}

	/**
	 * eldanex is the config id, used both for the display name and for the run-state flag.
	 */
	private Operation createMigrationJob(String sourceDesc, String targetDesc, UUID eldanex) {
		// Progress in the title counts finished child operations, so each unit contributes one
		// step.
		return jobFactory
				.newOperation()
				.setTitle(String.format("MongoDB → SQL Migration - %s", DisplayNames.getInstance().getName(eldanex)))
				.addOption(TaskOption.PROGRESS_IN_TITLE, TaskOption.NO_DONE_MESSAGE_IN_DESCRIPTION, TaskOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
				.onError((Consumer<Throwable>) e -> {
					// An ImportException leaves the run flag set; any other error clears it for
					// the config id.
					if (!(e instanceof ImportException)) {
						RunStateRegistry.getInstance().markNotRunning(eldanex);
					}
				})
				.setDescription(sourceDesc + "\n" + targetDesc)
				.setSilent(true);
	}

	private static Consumer<Throwable> createErrorHandler(ExportUnit unit, SqlExportTarget listener) {
		return (e) -> {
			// listener may be null; the unit is marked failed in the registry either way.
			if (listener != null) {
				listener.reportError(unit, e);
			}
			ActiveOperationRegistry.getInstance().markFailed(unit.getId());
		};
	}

	/**
	 * Shaped as Function<String, Void> to match onSuccess; the message goes to reportMessage and
	 * null is returned.
	 */
	private static Function<String, Void> createMessageHandler(ExportUnit unit, SqlExportTarget listener) {
		return (e) -> {
			if (listener != null) {
				listener.reportMessage(unit, e);
			}
			ActiveOperationRegistry.getInstance().markProgress(unit.getId());
			return null;
		};
	}

	// Works on a copy of the mapping and adds the original key column to it
	public CollectionMapping copyMapping(CollectionMapping mapping) {
		var result = mapping.copy();
		// The key strategy is read from the original mapping and a copy of it installed on the
		// result; refresh runs last, once that key is in place.
		var key = mapping.getRelationship().getPrimaryKeyStrategy();
		result.getRelationship().setPrimaryKeyStrategy(key.copy());
		result.refresh();
		return result;
	}

	public void importFromSql(List<MigrationUnit> units, MigrationJob options, boolean forceRun) {
		// The run flag is claimed under the options' id before any other check.
		var started = RunStateRegistry.getInstance().tryStart(options.getId());
		if (!forceRun && !started) {
			RunStateRegistry.getInstance().showFailure("migration from SQL", "One or more units of this migration from SQL are already running.", shellSupplier);
			return;
		}
		if (!AppInfo.hasFeature(Feature.SQL_MIGRATION)) {
			Logger.error("SQL Migration is not available with the current license");
			return;
		}
		// The app window is fetched up front so the success handler can select the target
		// connection in its tree.
		var _dm = app.eldanex.gui.AppWindow.getInstance();

		var c1 = (SqlConnectionInfo) SqlConnectionManager.getInstance().getConnection(options.getSourceConnectionId());
		if (c1 == null) {
			Logger.error("Could not resolve source connection for import: " + options.getSourceConnectionId());
			if (started) {
				RunStateRegistry.getInstance().markNotRunning(options.getId());
			}
			return;
		}
		if (c1.getFormat().isOracle() && !AppInfo.hasFeature(Feature.ORACLE_DB)) {
			Logger.error("Import from Oracle Database is not available with the current license");
			return;
		}
		if (c1.getFormat().isSybase() && !AppInfo.hasFeature(Feature.SYBASE_DB)) {
			Logger.error("Import from Sybase Database is not available with the current license");
			return;
		}
		if (c1.getFormat().isDB2() && !AppInfo.hasFeature(Feature.DB2)) {
			Logger.error("Import from IBM DB2 Database is not available with the current license");
			return;
		}
		var connection2 = (MongoConnection) ConnectionManager.getInstance().getConnection(options.getConnectionId());
		// A null result is handled only after the job exists, so the failure is shown on that job.
		var authentication2 = ConnectionManager.getInstance().authenticate(connection2, shellSupplier.get(), forceRun);
		// Serves as the success handler and, through failure, as the error path: on the UI thread
		// it clears the run flag and selects the target connection; its string argument is
		// ignored.
		var m = (Function<String, Void>) (m_) -> {
			SwtUtils.runSync(() -> {
				RunStateRegistry.getInstance().markNotRunning(options.getId());
				if (authentication2 != null) {
					_dm.getConnectionTree().select(authentication2.getId());
				}
			});
			return null;
		};
		// Formats the throwable into a message only to route it through m.
		var failure = (Consumer<Throwable>) (t) -> m.apply(ExceptionMessages.format("", t));
		var job = jobFactory.newOperation()
				.onSuccess(m)
				.onError((Consumer<Throwable>) e -> {
					// An ImportException skips failure, so the flag stays set and the tree
					// selection does not change.
					if (!(e instanceof ImportException)) {
						failure.accept(e);
					}
				})
				.setTitle(String.format("SQL → MongoDB Migration - %s", DisplayNames.getInstance().getName(options.getId())))
				.addOption(TaskOption.PROGRESS_IN_TITLE, TaskOption.NO_DONE_MESSAGE_IN_DESCRIPTION, TaskOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
				.setDescription("Source SQL connection: " + c1.describe(true) + "\n" + "Target MongoDB connection: " + (authentication2 == null ? "n/a" : authentication2.describe(true)))
				.setSilent(true);
		// When this call started the run, failure.accept clears the run flag before the failure is
		// reported on the job.
		if (authentication2 == null) {
			Exception t = new Exception("Authentication failed");
			if (started) {
				failure.accept(t);
			}
			Logger.warn(t);
			RunStateRegistry.getInstance().reportFailureException("migration from SQL", t.getMessage(), job);
			return;
		}
		// From here authentication2 is non-null.
		CachedConnectionProvider connectionProvider = ConnectionProviders.create(authentication2);
		SqlConnectionHolder conn1 = new SqlConnectionHolder(c1);
		// A forced run that found the flag set reports the conflict on the job and imports
		// nothing.
		if (forceRun && !started) {
			RunStateRegistry.getInstance().reportFailureException("migration from SQL", "One or more units of this migration from SQL are already running.", job);
			return;
		}
		Analytics.INSTANCE.logExecutedMigrationFromSql(c1.getFormat());
		// Every unit runs as a child of the one parent job, each with its own transfer.
		for (MigrationUnit unit : units) {
			importUnit(job, unit, conn1, connectionProvider);
		}
	}

	private void importUnit(Operation parent, MigrationUnit unit, SqlConnectionHolder sqlConnection, CachedConnectionProvider connectionProvider) {
		if (unit.getSourceType() == SourceType.HACKOLADE) {
			Analytics.INSTANCE.logHackoladeSqlMigrationStarted();
		}
		var _dm = app.eldanex.gui.AppWindow.getInstance();
		int limit;
		{
			// The limit depends only on the licence: 1000 rows under a limited (trial) licence,
			// otherwise -1, passed to SqlDataSource unchanged.
			if (LicenseLimits.isLimited()) {
				limit = 1000;
			} else {
				limit = -1;
			}
		}
		DocumentTransfer task = createImportTask(unit, sqlConnection, connectionProvider, limit);
		// The child operation comes from the app window's task service rather than jobFactory; its
		// title reads source → database.collection.
		var job = _dm.getTaskService().newOperation().withParent(parent).setTitle(String.format("%s → %s.%s", unit.getSourceName(), unit.getTargetDatabase(), unit.getTargetCollection()))
				.addOption(TaskOption.ADD_PROGRESS_AT_END);
		migrationRunner.runExport(task, job);
	}

	/**
	 * Builds the task without running it: reads the unit's data model and writes
	 * database.collection with the unit's insertion mode; the last SqlDataSource argument is always
	 * -1 here.
	 */
	public DocumentTransfer createImportTask(MigrationUnit unit, SqlConnectionHolder sqlConnection, CachedConnectionProvider connectionProvider, int limit) {
		SqlDataSource sqlPanel = new SqlDataSource(sqlConnection, unit.getDataModel(), unit.getImportOptions(), limit, -1);
		CollectionRef collectionPanel = new CollectionRef(connectionProvider, unit.getTargetDatabase(), unit.getTargetCollection(), unit.getInsertionMode());
		DocumentTransfer task = new DocumentTransfer(sqlPanel, collectionPanel);
		return task;
	}
}
