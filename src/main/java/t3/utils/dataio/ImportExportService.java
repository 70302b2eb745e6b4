/*
 * Runs import, export and collection-copy jobs by turning each job into a tree of task-service
 * operations and handing document transfers to background executors. An import is guarded against
 * a second concurrent run by a run-state registry keyed on the job id, gets a parent operation,
 * and is sent by the type of its first unit to a format method that authenticates connections,
 * builds a reader and a target, and calls runImport. An export walks its units, building reader
 * and writer pairs on a named thread for each non-BSON unit and running each pair through
 * runExport. Copies build one transfer, or two passes through a temporary collection when source
 * and target are the same collection. Pooled submissions funnel through submitTask, which
 * registers the future under a handle and binds progress to an operation or logger.
 */
package t3.utils.dataio;

import t3.utils.shell.dataio.DataTransferService;
import static t3.utils.tasks.TaskOption.ADD_PROGRESS_AT_END;
import static t3.utils.tasks.TaskOption.INDETERMINATE_PROGRESS;
import static t3.utils.tasks.TaskOption.NO_DONE_MESSAGE_IN_DESCRIPTION;
import static t3.utils.tasks.TaskOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN;
import static t3.utils.tasks.TaskOption.PROGRESS_IN_TITLE;
import static t3.utils.tasks.TaskOption.SHOW_PROGRESS_PERCENTAGE_ONLY;
import static t3.utils.dataio.ImportCallbacks.ON_ABORTED;
import static t3.utils.dataio.ImportCallbacks.ON_FAILED;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.mongodb.client.MongoDatabase;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.NumberFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.command.ArgsBuilder;
import app.command.RestoreTool;
import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ComparisonSettings;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ConfigBuilder;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingConfig;
import app.task.DisplayNames;
import app.task.DocumentLoader;
import convert.veltavio.SqlNames;
import t3.veltavio.connection.SqlConnectionHolder;
import t3.veltavio.connection.SqlConnectionInfo;
import app.utils.AppInfo;
import app.utils.ExceptionMessages;
import app.utils.Feature;
import app.utils.LazyMap;
import app.utils.NamedThread;
import app.utils.TextUtils;
import t3.utils.analytics.Analytics;
import t3.utils.query.FindQuery;
import t3.utils.operations.Operation;
import t3.utils.tasks.TaskService;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionManager;
import app.utils.connman.SqlConnectionManager;
import app.utils.connman.ConnectionManager.ConnectionStore;
import t3.utils.connman.cache.CachedConnectionProvider;
import t3.utils.connman.cache.ConnectionProviders;
import t3.utils.tasks.BackgroundExecutors;
import t3.utils.tasks.TaskRegistry;
import app.utils.docsview.DocumentHandle;
import app.utils.docsview.ErrorReportingTask;
import app.utils.docsview.ParallelCopyTask;
import app.utils.docsview.ProgressBinder;
import app.utils.docsview.ProgressLogger;
import app.utils.document.DocNode;
import app.utils.document.RootNode;
import t3.utils.export.CopyMode;
import t3.utils.export.ExportFormat;
import t3.utils.export.ExportJob;
import t3.utils.export.ExportScope;
import t3.utils.export.FileSource;
import t3.utils.export.ImportJob;
import t3.utils.export.InsertionMode;
import t3.utils.export.SourceDescriptor;
import t3.utils.export.items.AggregateQueryItem;
import t3.utils.export.items.ConnectionExportSource;
import t3.utils.export.items.ExportQuerySettings;
import t3.utils.export.targets.PathSource;
import t3.utils.export.unit.BsonExportUnit;
import t3.utils.export.unit.CollectionExportUnit;
import t3.utils.export.unit.ExportContext;
import t3.utils.export.unit.FileExportUnit;
import t3.utils.export.unit.JsonExportUnit;
import t3.utils.export.formatoptions.CollectionMapping;
import t3.utils.export.importunit.BsonImportUnit;
import t3.utils.export.importunit.CollectionImportUnit;
import t3.utils.export.importunit.CsvImportUnit;
import t3.utils.export.importunit.ImportUnit;
import t3.utils.export.importunit.JsonImportUnit;
import t3.utils.export.importunit.SqlImportUnit;
import t3.utils.toolresolve.MongoRestoreResolver;
import t3.utils.data.io.targets.CollectionRef;
import t3.utils.transfer.docs.sink.DocumentBase;
import t3.utils.transfer.docs.sink.DocumentSaver;
import t3.utils.transfer.DocumentTransfer;
import t3.utils.transfer.GatedRunnable;
import t3.utils.transfer.TransferCallbacks;
import t3.utils.transfer.TransferFactory;
import t3.utils.data.io.incremental.ActiveOperationRegistry;
import t3.utils.transfer.docs.source.DocumentImportSession;
import t3.utils.dataio.imports.source.DocumentSource;
import t3.utils.transfer.documents.readers.FileDocumentReader;
import t3.utils.transfer.documents.readers.SqlDocumentReader;

/**
 * The main entry point for the export engine.
 */
public class ImportExportService implements DataTransferService {

	/**
	 * Parent factory for the operations created here; importFromSql alone takes its operation from
	 * the application window's task service instead.
	 */
	private final TaskService taskService;
	/**
	 * Looked up by connection UUID; each caller passes the result straight to authenticate or
	 * treats a null entry as an error.
	 */
	private final ConnectionStore connectionStore;
	/**
	 * Called again each time a parent shell is needed, for authentication prompts and for the
	 * failure dialogs shown when noDialogs is false.
	 */
	private final Supplier<Shell> shellSupplier;

	/**
	 * 
	 * @param taskService
	 *            The {@link TaskService} where export and import operations are
	 *            nested hierarchically.
	 * @param connectionStore
	 *            The {@link ConnectionStore} used by the application.
	 * @param shellSupplier
	 *            A {@link Supplier} fetching the {@link Shell} used as parent
	 *            where dialogs should be displayed.
	 */
	public ImportExportService(
			TaskService taskService,
			ConnectionStore connectionStore,
			Supplier<Shell> shellSupplier) {

		this.taskService = taskService;
		this.connectionStore = connectionStore;
		this.shellSupplier = shellSupplier;
	}

	/**
	 * Only the first unit's type selects the import path, so the job needs at least one unit or
	 * get(0) throws; the chosen method decides what to do with the remaining units.
	 */
	public void startImport(
			ImportJob importJob,
			ImportServices importServices,
			Runnable callOncompleted, boolean noDialogs) {

		// Must run before any operation is built; tryStart reports false when this job id is
		// already marked running, which stops a second start of the same job.
		boolean started = RunStateRegistry.getInstance().tryStart(importJob.getJobId());

		// With dialogs enabled a refusal goes to a dialog and no operation is created; without
		// dialogs the refusal is reported further down, after the operation exists to carry it.
		if (!noDialogs && !started) {
			RunStateRegistry.getInstance().showFailure("Import", "This import is already running.", shellSupplier);
			return;
		}

		// The success handler clears the running mark, but the error handler clears it only for
		// failures that are not ImportException, so an ImportException leaves the job marked as
		// running.
		Operation<Object> bkgOperation = taskService.newOperation()
				.setTitle(String.format("Import - %s", DisplayNames.getInstance().getName(importJob.getJobId())))
				.onSuccess(_dummy -> {
					RunStateRegistry.getInstance().markNotRunning(importJob.getJobId());
					return null;
				})
				.onError(ex -> {
					if (!(ex instanceof ImportException)) {
						RunStateRegistry.getInstance().markNotRunning(importJob.getJobId());
					}
				})
				.addOption(PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
				.setDescription("Importing " + importJob.getImportUnits().size() + TextUtils.plural(" unit", importJob.getImportUnits().size()));

		// Here the refusal needs the operation built above, because reportFailureException
		// attaches the message to it instead of opening a dialog.
		if (noDialogs && !started) {
			RunStateRegistry.getInstance().reportFailureException("import", "This import is already running.", bkgOperation);
			return;
		}

		ImportUnit unit1 = (ImportUnit) importJob.getImportUnits().get(0);
		// Wraps the caller's callback so the running mark is cleared first; the format methods run
		// this from their own success and error handlers.
		Runnable runnable = () -> {
			RunStateRegistry.getInstance().markNotRunning(importJob.getJobId());
			callOncompleted.run();
		};
		// A first unit matching none of these five types starts nothing.
		if (unit1 instanceof BsonImportUnit) {
			this.importFromBson(importJob, runnable, importServices, bkgOperation, noDialogs);
		} else if (unit1 instanceof JsonImportUnit) {
			this.importFromJson(importJob, runnable, importServices, bkgOperation, noDialogs);
		} else if (unit1 instanceof CollectionImportUnit) {
			this.importCollection(importJob, runnable, importServices, bkgOperation, noDialogs);
		} else if (unit1 instanceof CsvImportUnit) {
			this.importFromCsv(importJob, runnable, importServices, bkgOperation, noDialogs);
		} else if (unit1 instanceof SqlImportUnit) {
			this.importFromSql(importJob, runnable, importServices, bkgOperation, noDialogs);
		}
	}

	/**
	 * Returns once every unit has been dispatched; units built by exportUnit keep running on their
	 * own threads afterwards.
	 */
	public void startExport(ExportJob exportJob, ImportServices importServices, boolean noDialogs) {

		// Same duplicate-run guard as startImport, keyed on the export job id.
		boolean started = RunStateRegistry.getInstance().tryStart(exportJob.getJobId());

		if (!noDialogs && !started) {
			RunStateRegistry.getInstance().showFailure("export", "This export is already running.", shellSupplier);
			return;
		}

		Operation<Object> bkgOperation = taskService.newOperation()
				.setTitle(String.format("Export - %s", DisplayNames.getInstance().getName(exportJob.getJobId())))
				.onSuccess(_dummy -> {
					RunStateRegistry.getInstance().markNotRunning(exportJob.getJobId());
					return null;
				})
				.onError(ex -> {
					if (!(ex instanceof ImportException)) {
						RunStateRegistry.getInstance().markNotRunning(exportJob.getJobId());
					}
				})
				.addOption(PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
				.setDescription("Exporting " + exportJob.getExportUnits().size() + TextUtils.plural(" unit", exportJob.getExportUnits().size()));

		if (noDialogs && !started) {
			RunStateRegistry.getInstance().reportFailureException("export", "This export is already running.", bkgOperation);
			return;
		}

		// Stops at the first incremental unit found; one is enough to require the feature checked
		// next.
		boolean hasIncrementalUnits = false;
		for (ExportContext unit : (List<ExportContext>) exportJob.getExportUnits()) {
			if (unit.isIncremental()) {
				hasIncrementalUnits = true;
				break;
			}
		}

		// Checked before any unit starts, so a single incremental unit fails the whole export when
		// the feature is missing and nothing is exported.
		if (hasIncrementalUnits && !AppInfo.hasFeature(Feature.PYLO)) {
			bkgOperation.fail("Incremental execution", new Throwable(
					"One or more units in this export have incremental execution enabled which is only"
							+ " available in Studio 3T Ultimate. If you wish to use this feature, please "
							+ "upgrade to a Studio 3T Ultimate license."));
			return;
		}

		// one connection provider per source connection, shared by all units of this export
		Map<UUID, CachedConnectionProvider> connectionProviders = new HashMap<>();

		// Collects one file type per unit actually dispatched; skipped units add nothing, so the
		// analytics call sees only exported types.
		List<String> exportedFileTypes = new ArrayList<>();

		for (ExportContext unit : (List<ExportContext>) exportJob.getExportUnits()) {

			if (unit.isSkipped()) {
				continue;
			}

			// BSON units go through their own exporter called inline here, while every other unit
			// goes to exportUnit, which starts a named thread and returns.
			if (unit instanceof BsonExportUnit) {
				BsonExportUnit bsonUnit = (BsonExportUnit)unit;

				exportFromSource(bkgOperation, bsonUnit, importServices, noDialogs);

			} else {
				exportUnit(exportJob, bkgOperation, unit, connectionProviders, importServices, noDialogs);
			}
			exportedFileTypes.add(unit.getFileType());
		}

		// Logged once all units are dispatched, not when they finish, because exportUnit's work is
		// still running on background threads.
		Analytics.INSTANCE.logExecutedExport(exportJob, exportedFileTypes);
	}

	/**
	 * Builds one child operation labelled "source -> output kind", then creates the unit's
	 * exporter from the tool and export settings and runs it under that operation, passing this
	 * service and the error callback.
	 */
	private void exportFromSource(Operation<?> opParent,
			final BsonExportUnit bsonUnit,
			final ImportServices importServices,
			boolean noDialogs) {

		Operation<Object> opExport = taskService.newOperation()
				.withParent(opParent)
				.setLabel(bsonUnit.getSource().getDescription()
						.append(" -> ")
						.append(StringUtils.capitalize(bsonUnit.getOutputKind().userFriendlyString)))
				.addOption(PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
				.setDescription("Exporting from 1 source");

		// Shared by the exporter and the catch block below, so a failure inside createExporter and
		// one reported later by the running exporter both log and fail opExport the same way.
		Consumer<Exception> errorCallback = e -> {
			Logger.warn(e);
			reportFailure(opExport, e.getMessage(), e);
		};

		try {
			bsonUnit
					.createExporter(importServices.getToolSettings(), importServices.getExportSettings())
					.run(this, importServices
							.getClientSettings(), taskService,
							opExport,
							errorCallback,
							noDialogs);
		} catch (Exception e) {
			errorCallback.accept(e);
		}
	}

	/**
	 * Creates the unit's operation, then on a background thread resolves a connection provider
	 * when the source needs one, builds reader and writer specs, and runs one cancellable child
	 * export for each spec.
	 */
	private void exportUnit(
			final ExportJob exportJob,
			Operation<?> opParent, 
			ExportContext unit,
			Map<UUID, CachedConnectionProvider> connectionProviders,
			final ImportServices importServices, 
			boolean noDialogs) {

		// Captured once for the success and error handlers, which record the unit's final state in
		// ActiveOperationRegistry under this id.
		final UUID exportUnitId = unit.getId();

		final Operation<?> opExport = taskService.newOperation()
				.withParent(opParent)
				.setLabel(unit.getSource().getDescription())
				.addOption(PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
				.setDescription("Preparing export...")
				.onSuccess(_dummy -> {
					ActiveOperationRegistry.getInstance().markFinished(exportUnitId);
					return null;
				})
				.onError(e -> {
					ActiveOperationRegistry.getInstance().markFailed(exportUnitId);
				});

		// Fetched here on the caller's thread, before the worker starts, and then passed to
		// authenticate from inside the thread.
		final Shell shell = shellSupplier.get();

		// The work runs on its own thread so startExport can move on to the next unit while this
		// one authenticates and builds its readers.
		new NamedThread(() -> {
			List<ImportJobSpec> importSpecs = new ArrayList<>();
			Exception ex = null;
			try {
				// Stays null for sources that are not connection-based, and createReaders then
				// receives null.
				CachedConnectionProvider ccp = null;

				// Only these three source kinds read from a stored connection and so need
				// authentication and a provider.
				if (unit.getSource() instanceof ConnectionExportSource || unit.getSource() instanceof ExportQuerySettings
						|| unit.getSource() instanceof AggregateQueryItem) {

					UUID connectionId = unit.getSource().getId();

					Connection2 connection = connectionStore.get(connectionId);
					// A null lookup means the store has no entry for the source id; the thrown
					// message ends up on opExport through the catch below.
					if (connection == null) {
						throw new Exception("connection no longer exists");
					}

					// May prompt through the shell unless noDialogs is set; a null result is
					// treated as a failed login.
					Connection2 authenticatedConnection = ConnectionManager.getInstance().authenticate(connection, shell, noDialogs);
					if (authenticatedConnection == null) {
						throw new Exception("Authentication failed");
					}

					// Units of the same export run on separate threads but share this map, so the
					// lock makes check-then-put atomic and guarantees one provider per connection
					// id; without it two units could each create a provider for the same
					// connection.
					synchronized (connectionProviders) {
						if (connectionProviders.containsKey(connectionId)) {
							ccp = connectionProviders.get(connectionId);
						} else {
							ccp = ConnectionProviders
									.createWith(authenticatedConnection, importServices
											.getClientSettings());
							connectionProviders.put(connectionId, ccp);
						}
					}
				}

				// Any exception here, including failures to open readers, is caught below and
				// leaves importSpecs empty.
				List<ImportJobSpec> buildExportUnits = buildExportUnits(exportJob.getGlobalOptions(), unit, ccp, importServices);
				importSpecs.addAll(buildExportUnits);

			} catch (Exception e) {
				Logger.warn(e);
				ex = e;
			}
			// The failure is reported but execution continues, so with no specs the empty-spec
			// check below also fails the operation.
			if (ex != null) {
				reportFailure(opExport, ex.getMessage(), ex);
			}

			// An empty list covers both an exception above and a unit whose build produced no
			// pairs, such as an unsupported unit type.
			if (importSpecs.size() == 0) {
				opExport.fail("Export Operation Failed", new Throwable("Export has failed because source doesn't exist."));
			}

			opExport.setDescription("Exporting from " + TextUtils.countOf(importSpecs.size(), "source"));
			for (ImportJobSpec spec : importSpecs) {

				DocumentSource sourceDocuments = spec.getSource();

				// One cancellable child per reader and writer pair, titled "source -> type", so
				// each file or collection shows its own percentage.
				Operation<Object> opDocumentsExport = taskService.newOperation()
						.withParent(opExport)
						.setTitle(sourceDocuments.getDisplayString() + " -> " + spec.getType())
						.addOption(ADD_PROGRESS_AT_END, SHOW_PROGRESS_PERCENTAGE_ONLY)
						.setDescription("Exporting documents")
						.setCancellable(true);

				// Only file-based specs carry a path; collection writers leave the location unset.
				if (spec.hasPath()) {
					opDocumentsExport.setLocation(spec.getPath());
				}

				DocumentTransfer transfer = new DocumentTransfer(sourceDocuments, spec.getSink());

				// runExport submits to the pooled executor and returns at once, so the specs of
				// one unit run concurrently.
				runExport(transfer, opDocumentsExport);
			}
		}, "ImportExportService::exportWithImporterExporter").start();
	}

	/**
	 * Imports one SQL table into a target collection: checks the licence for certain database
	 * types, authenticates the target, builds a SQL reader and a masking-aware target, and runs
	 * the transfer.
	 */
	public void importFromSql(final ImportJob importJob,
			final Runnable callOncompleted,
			final ImportServices importServices,
			final Operation<?> parentOperation,
			boolean noDialogs) {

		// Only the first unit is read; a SQL import job carries one table.
		SqlImportUnit importUnit = (SqlImportUnit) importJob.getImportUnits().get(0);

		SqlConnectionInfo sourceConnection = (SqlConnectionInfo) SqlConnectionManager
				.getInstance().getConnection(importUnit.getSourceConnectionId());

		// Each of these three licence checks returns after only logging, before any child
		// operation exists, so nothing appears under the parent operation.
		if (sourceConnection.getDatabaseType().isOracle()) {
			if (!AppInfo.hasFeature(Feature.ORACLE_DB)) {
				Logger.error("Import from Oracle Database is not available with the current license");
				return;
			}
		}

		if (sourceConnection.getDatabaseType().isSybase()) {
			if (!AppInfo.hasFeature(Feature.SYBASE_DB)) {
				Logger.error("Import from Sybase Database is not available with the current license");
				return;
			}
		}

		if (sourceConnection.getDatabaseType().isDB2()) {
			if (!AppInfo.hasFeature(Feature.DB2)) {
				Logger.error("Import from IBM DB2 Database is not available with the current license");
				return;
			}
		}

		SqlConnectionHolder sqlConnection = new SqlConnectionHolder(sourceConnection);

		// May be null after a failed or cancelled login; the title below shows "n/a" for it and
		// the check after the operation is built turns it into a failure.
		Connection2 mongoConnection = ConnectionManager.getInstance().authenticate(connectionStore
				.get(importUnit.getTargetConnectionId()),
				shellSupplier.get(),
				noDialogs);

		final AppWindow appWindow = AppWindow.getInstance();

		// Ignores its string argument and just runs the completion callback; it serves as the
		// success handler and, through errorCallback, as the error handler too.
		Function<String, Void> f = title -> {
			callOncompleted.run();
			return null;
		};

		Consumer<Throwable> errorCallback = throwable -> f.apply(ExceptionMessages.format(StringUtils.EMPTY, throwable));

		// Built before the null check so a failed login still shows which source and target the
		// import was for.
		String title = String.format("Import from SQL: %s.%s from %s (%s) → %s.%s@%s",
				SqlNames.qualify(importUnit.getSourceCatalog(), importUnit.getSourceSchema()),
				importUnit.getSourceTableName(),
				sourceConnection.getServer(), sourceConnection.getName(),
				importUnit.getTargetDatabase(), importUnit.getTargetCollection(),
				mongoConnection == null ? "n/a" : mongoConnection.getServerAddress());

		final Operation<Object> opSqlImport = appWindow.getTaskService().newOperation()
				.withParent(parentOperation)
				.onSuccess(f::apply)
				.onError(errorCallback)
				.setTitle(title)
				.addOption(ADD_PROGRESS_AT_END)
				.setDescription("Importing documents")
				.setCancellable(true);

		// The operation is created first so the authentication failure has an operation to be
		// reported on.
		if (mongoConnection == null) {

			Exception ex = new Exception("Authentication failed");

			errorCallback.accept(ex);
			Logger.warn(ex);
			reportFailure(opSqlImport, ex.getMessage(), ex);
			return;
		}

		CachedConnectionProvider ccp = ConnectionProviders.createWith(mongoConnection, importServices.getClientSettings());

		MaskingConfig maskingConfig = importUnit.getTarget().getMaskingConfig();

		CollectionRef target = new CollectionRef(ccp,
				importUnit.getTargetDatabase(),
				importUnit.getTargetCollection(),
				importUnit.getInsertionMode());

		// Defaults to no rules and no count filter; masking applies only when the feature is
		// available and the target has a masking config.
		List transfomationRules = new ArrayList<>();
		boolean filterDocumentCount = false;

		if (DocumentLoader.isDataMaskingAvailable() && maskingConfig != null) {
			transfomationRules = maskingConfig.getRules();
			// A count of zero or less leaves filtering off even with masking rules present.
			filterDocumentCount = maskingConfig.getDocumentCount() > 0;
		}

		// The document limit is passed only when the masking count filter is on and the loader's
		// limit is enabled; in every other case -1 is passed.
		SqlDocumentReader source = SqlDocumentReader.fromSource(
				sqlConnection,
				importUnit.getSourceCatalog(),
				importUnit.getSourceSchema(),
				importUnit.getSourceTableName(),
				importUnit.getFieldSpecsCopy(),
				importUnit.getRowToDocumentOptions(),
				filterDocumentCount && DocumentLoader.isLimitEnabled() ? DocumentLoader
						.documentLimit : -1);

		// The target is wrapped with the masking rules (an empty list when masking is off) before
		// becoming the transfer's sink.
		DocumentTransfer transfer = new DocumentTransfer(
				source,
				ConfigBuilder
					.create(target, transfomationRules, null)
					.enableFlagTwo()
					.build());

		// runImport tracks the new handle on opSqlImport, attaches import callbacks and submits
		// the transfer to the pooled executor.
		runImport(transfer, opSqlImport);
	}

	/**
	 * Imports one CSV source into a target collection, following the same shape as importFromSql:
	 * authenticate, build the operation, then a file reader and a masking-aware target.
	 */
	public void importFromCsv(ImportJob importJob,
			Runnable callOncompleted,
			final ImportServices importServices,
			Operation<?> parentOperation,
			boolean noDialogs) {

		CsvImportUnit importUnit = (CsvImportUnit) importJob.getImportUnits().get(0);

		SourceDescriptor k = importUnit.getSource();

		// Despite its name this holds the authenticated target connection, taken from the unit's
		// target connection id.
		Connection2 sourceConnection = ConnectionManager.getInstance().authenticate(connectionStore
				.get(importUnit.getTarget().getConnectionId()),
				shellSupplier.get(),
				noDialogs);

		String targetCollection = importUnit.getTarget().getTargetCollection();
		String targetDatabase = importUnit.getTarget().getTargetDatabase();
		InsertionMode insertionMode = importUnit.getTarget().getInsertionMode();

		MaskingConfig maskingConfig = importUnit.getTarget().getMaskingConfig();

		Function<String, Void> f = title -> {
			callOncompleted.run();
			return null;
		};

		Consumer<Throwable> errorCallback = throwable -> f.apply(ExceptionMessages.format(StringUtils.EMPTY, throwable));

		final Operation<Object> bkgOp = taskService.newOperation()
				.withParent(parentOperation)
				.onSuccess(f::apply)
				.onError(errorCallback)
				.setTitle("Import from CSV:" + k + " → " + targetDatabase + "."
						+ targetCollection + "@" + (sourceConnection == null ? "n/a" : sourceConnection.getServerAddress()))
				.addOption(ADD_PROGRESS_AT_END, SHOW_PROGRESS_PERCENTAGE_ONLY)
				.setDescription("Importing documents")
				.setCancellable(true);

		// As in the SQL path, a null connection is reported on the already-built operation and the
		// import stops.
		if (sourceConnection == null) {

			Exception ex = new Exception("Authentication failed");

			errorCallback.accept(ex);
			Logger.warn(ex);
			reportFailure(bkgOp, ex.getMessage(), ex);
			return;
		}

		CachedConnectionProvider ccp = ConnectionProviders.createWith(sourceConnection, importServices.getClientSettings());

		CollectionRef target = new CollectionRef(ccp, targetDatabase, targetCollection, insertionMode);

		List transfomationRules = new ArrayList<>();
		boolean filterDocumentCount = false;

		// Same masking rule as the SQL import: rules only when masking is available and
		// configured, count filtering only for a positive document count.
		if (DocumentLoader.isDataMaskingAvailable() && maskingConfig != null) {
			transfomationRules = maskingConfig.getRules();
			filterDocumentCount = maskingConfig.getDocumentCount() > 0;
		}

		FileDocumentReader source;
		// Any IOException while opening the reader is reported as "File not found", whatever its
		// actual cause.
		try {
			source = new FileDocumentReader(
					k,
					importUnit.getCsvOptions(),
					filterDocumentCount && DocumentLoader.isLimitEnabled() ? DocumentLoader
							.documentLimit : -1);
		}catch (IOException e){
			Logger.warn(e);
			reportFailure(bkgOp, "File not found", e);
			return;
		}
		DocumentTransfer transfer = new DocumentTransfer(
				source,
				ConfigBuilder
					.create(target, transfomationRules, null)
					.enableFlagTwo()
					.build()
				);

		runImport(transfer, bkgOp);
	}

	/**
	 * Imports every JSON unit of the job into the target connection of the first unit, each unit
	 * under its own child of one parent operation.
	 */
	public void importFromJson(
			final ImportJob importJob,
			final Runnable callOncompleted,
			final ImportServices importServices,
			final Operation<?> parentOperation,
			final boolean noDialogs) {

		List<ImportUnit> importUnits = importJob.getImportUnits();

		// An empty job returns before any operation is created.
		if (importUnits.isEmpty()) {
			return;
		}

		// All JSON units of the job are written through this single connection.
		UUID targetConnection = ((ImportUnit) importUnits.get(0)).getTarget().getConnectionId();

		Connection2 mongoConnection = ConnectionManager.getInstance().authenticate(connectionStore
				.get(targetConnection),
				shellSupplier.get(),
				noDialogs);

		Function<String, Void> f = title -> {
			callOncompleted.run();
			return null;
		};

		Consumer<Throwable> errorCallback = throwable -> f.apply(ExceptionMessages.format(StringUtils.EMPTY, throwable));

		String title = "Import JSON";

		// Progress counts finished children, so each unit's child operation adds one step when it
		// completes.
		final Operation<Object> bkgParentOperation = taskService.newOperation()
				.withParent(parentOperation)
				.onSuccess(f::apply)
				.onError(errorCallback)
				.setTitle(title)
				.addOption(PROGRESS_IN_TITLE, NO_DONE_MESSAGE_IN_DESCRIPTION, PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
				.setDescription("Target: " + (mongoConnection == null ? "n/a" : mongoConnection.getName()))
				.setCancellable(true);

		if (mongoConnection == null) {

			Exception ex = new Exception("Authentication failed");

			errorCallback.accept(ex);
			Logger.warn(ex);
			reportFailure(bkgParentOperation, ex.getMessage(), ex);
			return;
		}

		CachedConnectionProvider ccp = ConnectionProviders.createWith(mongoConnection, importServices.getClientSettings());

		// Analytics failures are logged at debug level and never stop the import.
		try {
			Analytics.INSTANCE.logExecutedImport(ExportFormat.JSON_MONGO_SHELL
					.toString(), false);
		} catch (Exception e) {
			Logger.debug(e, "Error attempting to log executed import.");
		}

		// Units of other types in the list are skipped here.
		for (ImportUnit unit : importUnits) {
			if (unit instanceof JsonImportUnit) {
				buildJsonImportTasks(ccp, bkgParentOperation, (JsonImportUnit) unit);
			}
		}
	}

	/**
	 * Builds the operations for one JSON unit and returns its handles; with validation the import
	 * handle is added only when validation later succeeds, so the returned list may not yet
	 * contain it.
	 */
	private List<DocumentHandle> buildJsonImportTasks(CachedConnectionProvider p,
			Operation<?> opParent,
			JsonImportUnit importUnit) {

		List<DocumentHandle> handles = new ArrayList<>();

		SourceDescriptor k = importUnit.getSource();

		String targetCollection = importUnit.getTarget().getTargetCollection();
		String targetDatabase = importUnit.getTarget().getTargetDatabase();
		InsertionMode insertionMode = importUnit.getTarget().getInsertionMode();
		MaskingConfig maskingConfig = importUnit.getTarget().getMaskingConfig();

		// Validation applies only to file sources with validation enabled; the per-file operation
		// then has two children, validation and import, and counts them as they finish.
		if (k instanceof FileSource && importUnit.isValidationEnabled()) {

			FileSource fileSource = (FileSource)k;
			String displaySource = fileSource.getPath().toString();

			Operation<?> bkgOpFileImport = taskService.newOperation()
					.withParent(opParent)
					.setTitle(displaySource + " → " + targetDatabase + "." + targetCollection)
					.addOption(ADD_PROGRESS_AT_END, PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
					.setCancellable(true);

			Operation<?> bkgJsonValidation = taskService.newOperation()
					.withParent(bkgOpFileImport)
					.setTitle("Validating JSON file -")
					.addOption(PROGRESS_IN_TITLE, SHOW_PROGRESS_PERCENTAGE_ONLY)
					.setCancellable(true);

			Operation<?> bkgOpDocumentsImport = taskService.newOperation()
					.withParent(bkgOpFileImport)
					.setTitle("Importing documents -")
					.addOption(PROGRESS_IN_TITLE, SHOW_PROGRESS_PERCENTAGE_ONLY)
					.setCancellable(true);

			// the documents are imported only once the file has been validated
			bkgJsonValidation.onSuccess(_ignored -> {
				// The import transfer is created inside the success handler, so no documents are
				// read until the file has passed validation.
				DocumentHandle handle = runImport(
						ImportTaskFactory.createMaskedPlaceholder(k, p, targetDatabase, targetCollection, insertionMode, maskingConfig),
						bkgOpDocumentsImport);
				bkgOpDocumentsImport.track(handle);
				bkgOpFileImport.track(handle);
				handles.add(handle);
				return null;
			});

			// A failed validation cancels the import step, which has not started; the per-file
			// operation then fails, as it does with a failed import.
			bkgJsonValidation.onError(e -> {
				taskService.cancel(bkgOpDocumentsImport);
			});

			// Starts validation on the pool, with the validation operation receiving its progress.
			DocumentHandle handle = importFromFile(displaySource, bkgJsonValidation);
			bkgJsonValidation.track(handle);
			bkgOpFileImport.track(handle);
			handles.add(handle);
		} else {

			// Without validation, a single operation runs the masked import straight away.
			Operation<?> jsonImport = taskService.newOperation()
					.withParent(opParent)
					.setTitle(k + " → " + targetDatabase + "." + targetCollection)
					.addOption(ADD_PROGRESS_AT_END, SHOW_PROGRESS_PERCENTAGE_ONLY)
					.setDescription("Importing documents")
					.setCancellable(true);

			DocumentHandle handle = runImport(
					ImportTaskFactory.createMaskedPlaceholder(k, p, targetDatabase, targetCollection, insertionMode, maskingConfig),
					jsonImport);
			jsonImport.track(handle);
			handles.add(handle);
		}

		return handles;
	}

	/**
	 * Restores BSON units through an external restore tool, with operations grouped by target
	 * database and collection under one parent.
	 */
	public void importFromBson(
			ImportJob importJob,
			Runnable callOncompleted,
			final ImportServices importServices,
			Operation<?> parentOperation,
			boolean noDialogs) {

		// Only the first unit's target connection is used, so every unit of the job restores into
		// that connection.
		UUID targetConnection = ((ImportUnit) importJob.getImportUnits()
				.get(0))
				.getTarget()
				.getConnectionId();

		Function<String, Void> f = title -> {
			callOncompleted.run();
			return null;
		};

		Consumer<Throwable> consumer = throwable -> f.apply(ExceptionMessages.format(StringUtils.EMPTY, throwable));

		Connection2 mongoConnection = ConnectionManager.getInstance()
				.authenticate(connectionStore.get(targetConnection),
						shellSupplier.get(),
						noDialogs);

		String title = "BSON Import";

		final Operation<Object> bkgOperationBson = taskService.newOperation()
				.withParent(parentOperation)
				.onSuccess(f::apply)
				.onError(consumer)
				.setTitle(title)
				.addOption(PROGRESS_IN_TITLE, NO_DONE_MESSAGE_IN_DESCRIPTION, PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
				.setDescription("Target: " + (mongoConnection == null ? "n/a" : mongoConnection.getName()))
				.setCancellable(true);

		if (mongoConnection == null) {

			Exception ex = new Exception("Authentication failed");

			consumer.accept(ex);
			Logger.warn(ex);
			reportFailure(bkgOperationBson, ex.getMessage(), ex);
			return;
		}

		// The tool is not located here; the supplier is called later in buildBsonRestoreTasks,
		// which fails the operation when it yields null.
		MongoRestoreResolver res = new MongoRestoreResolver(importServices.getToolSettings());

		Supplier<RestoreTool> supplierOfRestoreTool = res.createSupplier(shellSupplier.get(), mongoConnection);

		try {
			Analytics.INSTANCE.logExecutedImport(ExportFormat.BSON_ARCHIVE.toString(), false);
		} catch (Exception e) {
			Logger.debug(e, "Error attempting to log executed import.");
		}

		buildBsonRestoreTasks(mongoConnection, supplierOfRestoreTool, bkgOperationBson, importJob);
	}

	/**
	 * Copies one source collection into a target collection, possibly on another connection,
	 * authenticating both ends and applying masking rules and the optional document limit.
	 */
	public void importCollection(
			final ImportJob importJob,
			final Runnable callOncompleted,
			final ImportServices importServices,
			Operation<?> parentOperation,
			boolean noDialogs) {

		CollectionImportUnit importUnit = (CollectionImportUnit) importJob.getImportUnits().get(0);

		t3.utils.export.importunit.CollectionRef sourceCollection = importUnit.getCollectionRef();

		String targetCollection = importUnit.getTarget().getTargetCollection();
		String targetDatabase = importUnit.getTarget().getTargetDatabase();
		InsertionMode insertionMode = importUnit.getTarget().getInsertionMode();

		// Both ends are authenticated before the operation exists; the title shows "n/a" for an
		// end that failed.
		Connection2 sourceConnection = ConnectionManager.getInstance().authenticate(connectionStore
				.get(importUnit.getCollectionRef().getConnectionId()),
				shellSupplier.get(),
				noDialogs);

		Connection2 targetConnection = ConnectionManager.getInstance().authenticate(connectionStore
				.get(importUnit.getTarget().getConnectionId()),
				shellSupplier.get(),
				noDialogs);

		Function<String, Void> f = title -> {
			callOncompleted.run();
			return null;
		};

		Consumer<Throwable> consumer = throwable -> f.apply(ExceptionMessages.format(StringUtils.EMPTY, throwable));

		String title = "Import collection: "
				+ sourceCollection.getDatabase() + "." + sourceCollection.getCollection()
				+ "@" + (sourceConnection == null ? "n/a" : sourceConnection.getServerAddress()) + " → "
				+ targetDatabase + "." + targetCollection
				+ "@" + (targetConnection == null ? "n/a" : targetConnection.getServerAddress());

		final Operation<Object> bkgParentOperation = taskService.newOperation()
				.withParent(parentOperation)
				.onSuccess(f::apply)
				.onError(consumer)
				.setTitle(title)
				.addOption(ADD_PROGRESS_AT_END, SHOW_PROGRESS_PERCENTAGE_ONLY)
				.setDescription("Importing documents")
				.setCancellable(true);

		// Either login failing stops the import before any provider or reader is built.
		if (sourceConnection == null || targetConnection == null) {

			Exception ex = new Exception("Authentication failed");

			consumer.accept(ex);
			Logger.warn(ex);
			reportFailure(bkgParentOperation, ex.getMessage(), ex);
			return;
		}

		CachedConnectionProvider ccpSource = ConnectionProviders.createWith(sourceConnection, importServices.getClientSettings());
		CachedConnectionProvider ccpTarget = ConnectionProviders.createWith(targetConnection, importServices.getClientSettings());

		CollectionRef target = new CollectionRef(ccpTarget, targetDatabase, targetCollection, insertionMode);

		List transformationRules = new ArrayList<>();
		boolean filterDocumentCount = false;

		MaskingConfig maskingConfig = importUnit.getTarget().getMaskingConfig();
		if (DocumentLoader.isDataMaskingAvailable() && maskingConfig != null) {
			transformationRules = maskingConfig.getRules();
			filterDocumentCount = maskingConfig.getDocumentCount() > 0;
		}

		DocumentImportSession source = new DocumentImportSession(
				ccpSource,
				FindQuery
					.forConnection(null, sourceCollection.getDatabase(), sourceCollection.getCollection()),
				true,
				true);

		// The limit is set on the source's query after construction, so it applies only when the
		// count filter and the loader's limit are both on.
		if (filterDocumentCount && DocumentLoader.isLimitEnabled()) {
			((FindQuery) source.query).setLimit(DocumentLoader.documentLimit);
		}

		DocumentTransfer transfer = new DocumentTransfer(
				source,
				ConfigBuilder
					.create(target, transformationRules, null)
					.enableFlagTwo()
					.build());

		// The parent tracks the handle runImport has already tracked on it, so this operation
		// tracks the same handle twice.
		bkgParentOperation.track(runImport(transfer, bkgParentOperation));
	}

	/**
	 * Runs the failure through submitTask on the pooled executor with a fresh handle, marking the
	 * operation started before failing it, so the error is reported like any other task's.
	 */
	private void reportFailure(Operation<?> opParent, String message, Throwable th) {
		submitTask(ErrorReportingTask.fromRunnable(() -> {
			opParent.markStarted();
			opParent.fail(message, th);
		}), new DocumentHandle(), opParent);
	}

	/**
	 * Wraps a writer so each saved document is searched for the unit's incremental field; when
	 * found, its value is recorded as the unit's last value, and documents without the field leave
	 * the stored value unchanged.
	 */
	private DocumentSaver createDocumentSaver(final ExportContext unit, DocumentBase delegate) {
		return new DocumentSaver(delegate, (Consumer<RootNode>) doc -> {
			DocNode copy = doc.findByPath(unit
					.getIncrementalField());
			if (copy != null) {
				ActiveOperationRegistry.getInstance()
				.updateLastValue(unit.getId(), unit
						.getIncrementalField(), copy);
			}
		});
	}

	/**
	 * Turns one export unit into reader and writer specs; createReaders yields pairs of a name and
	 * a reader, and each unit kind chooses how the writer for a pair is built.
	 */
	private List<ImportJobSpec> buildExportUnits(
			ExportScope scope,
			ExportContext unit,
			CachedConnectionProvider ccp,
			ImportServices importServices) throws Exception {

		List<ImportJobSpec> filesToExport = new ArrayList<>();

		MaskingConfig maskingConfig = unit.getMaskingConfigs().getConfig();

		// The third flag is true only when masking is enabled and the masking config has a
		// non-zero document count.
		List<Pair<String, DocumentSource>> pairs = unit
				.createReaders(ccp, scope, maskingConfig != null && maskingConfig.getDocumentCount() != 0 && unit
				.isMaskingEnabled(), true);

		// Collection targets get one fresh writer per reader, built from the client settings.
		if (unit instanceof CollectionExportUnit) {

			for (Pair<String, DocumentSource> p : pairs) {

				DocumentSource listener = p.getSecond();
				DocumentBase delegate = ((CollectionExportUnit) unit).createWriter(importServices.getClientSettings());
				if (unit.isIncremental()) {
					delegate = createDocumentSaver(unit, delegate);
				}
				filesToExport.add(new ImportJobSpec(unit.getFormat()
						.getDescriptionTitle(), listener, delegate));
			}

		} else if (unit instanceof FileExportUnit) {

			((FileExportUnit) unit).scanFieldsIfMissing(ccp);
			// For file targets an empty pair name writes straight to the base path, while a named
			// pair treats the base path as a directory: base "/out", name "orders" and extension
			// ".json" give "/out/orders.json".
			if ((unit.getTarget().getDescriptor()) instanceof FileSource) {

				for (Pair<String, DocumentSource> p : pairs) {

					String name = (p.getFirst());
					Path basePath = ((FileSource) unit.getTarget().getDescriptor()).getPath();
					Path filePath;
					if (Strings.isNullOrEmpty(name)) {
						filePath = basePath;
					} else {
						filePath = Paths.get(basePath.toString(), p.getFirst() + unit.getFileExtension());
					}
					Path tempFileName = unit.resolvePath(filePath);

					// The directory is prepared only for named pairs, because unnamed pairs write
					// to the base path itself.
					if (!Strings.isNullOrEmpty(name)) {
						unit.prepareDirectory(unit.resolvePath(basePath));
					}
					DocumentBase delegate = ((FileExportUnit) unit).createFileWriter(
							new PathSource(FileSource.of(tempFileName)),
							importServices.getExportSettings());
					if (unit.isIncremental()) {
						delegate = createDocumentSaver(unit, delegate);
					}
					filesToExport.add(new ImportJobSpec(unit
							.getFormat()
							.getDescriptionTitle(), p
							.getSecond(), delegate, tempFileName));
				}

			} else {

				// Non-file targets get a writer built from the target itself and no path in the
				// spec.
				for (Pair<String, DocumentSource> p : pairs) {
					DocumentBase delegate = ((FileExportUnit) unit)
							.createFileWriter(
									unit.getTarget(),
									importServices.getExportSettings());
					if (unit.isIncremental()) {
						delegate = createDocumentSaver(unit, delegate);
					}
					filesToExport.add(new ImportJobSpec(unit.getFormat()
							.getDescriptionTitle(),
							p.getSecond(), delegate));
				}
			}

		} else if (unit instanceof BsonExportUnit) {
			// BSON units are routed to exportFromSource by startExport, so this branch adds no
			// spec.
			Logger.error("Shouldn't receive a BSONExportUnit at this point");
		} else {

			if (unit instanceof JsonExportUnit) {

				JsonExportUnit jsonUnit = (JsonExportUnit) unit;

				SourceDescriptor source = unit.getTarget().getDescriptor();

				// Uses the same naming rule as the file branch above, then returns early so the
				// "unsupported" log below is not reached.
				if (source instanceof FileSource) {

					FileSource fs = (FileSource) source;

					for (Pair<String, DocumentSource> p : pairs) {

						String name = (p.getFirst());
						DocumentSource listener = p.getSecond();

						Path basePath = fs.getPath();
						Path filePath;
						if (Strings.isNullOrEmpty(name)) {
							filePath = basePath;
						} else {
							filePath = Paths.get(basePath.toString(), name + unit.getFileExtension());
						}
						Path path = unit.resolvePath(filePath);

						if (!Strings.isNullOrEmpty(name)) {
							unit.prepareDirectory(unit.resolvePath(basePath));
						}
						DocumentBase delegate = jsonUnit.createJsonWriter(path);
						if (unit.isIncremental()) {
							delegate = createDocumentSaver(unit, delegate);
						}
						filesToExport.add(new ImportJobSpec(unit
								.getFormat()
								.getDescriptionTitle(), listener, delegate, path));
					}
					return filesToExport;
				}
			}
			// Reached by any unit that no branch handled, including JSON units without a file
			// target; the empty list then makes exportUnit fail the operation.
			Logger.error("Unsupported export unit: " + unit);
		}
		return filesToExport;
	}

	/**
	 * Builds one restore job per BSON unit, each with a tool argument list and an operation placed
	 * under the database, the collection or the top-level operation, and submits it to the pool.
	 */
	private List<DocumentHandle> buildBsonRestoreTasks(
			Connection2 mongoConnection,
			Supplier<RestoreTool> supplierOfRestoreTool,
			Operation<?> parentOperation,
			ImportJob importJob) {

		List<DocumentHandle> handles = new ArrayList<>();

		List<RestoreJob> importsToClose = new ArrayList<>();

		// A single unit with stop-on-error set is enough to change the error title used for every
		// unit of the job.
		boolean performDropCollection = false;
		for (ImportUnit u : (List<ImportUnit>) importJob.getImportUnits()) {
			if (u instanceof BsonImportUnit && ((BsonImportUnit) u).getOptions().isStopOnError()) {
				performDropCollection = true;
			}
		}

		final boolean willDropCollection = performDropCollection;
		// On any error the parent fails and every restore job registered so far is closed; the
		// list is read when the error arrives, so jobs added after this point are closed too.
		final Consumer<Throwable> errorCallback = ex -> {

			String bkgOperationTitle;
			if (willDropCollection) {
				Logger.debug("--stopOnError: {0}", ex);
				bkgOperationTitle = "--stopOnError";
			} else {
				Logger.debug("Failed to operate bson import. Possibly due to unspoorted mongoRestore usage.");
				bkgOperationTitle = "Failed to operate bson import";
			}
			parentOperation.fail(bkgOperationTitle, ex);

			importsToClose.forEach(AbstractToolJob::close);
		};

		// The tool supplier is resolved once for all units; a null tool fails the parent and
		// returns an empty list before any operation is created.
		RestoreTool mongoRestore = supplierOfRestoreTool.get();
		if (mongoRestore == null) {
			Logger.error("Cannot use mongoRestore for import from BSON. Aborting import operation.");
			errorCallback.accept(new IllegalStateException(
					"Cannot use mongoRestore for import from BSON. Aborting import operation."));
			return Collections.emptyList();
		}
		// one operation per target database, created on first use
		Map<String, Operation<Object>> backgroundOperationsMap = new LazyMap<>(bkgOpDatabaseName -> taskService.newOperation().withParent(parentOperation).onError(errorCallback)
				.setTitle(bkgOpDatabaseName)
				.addOption(PROGRESS_IN_TITLE, NO_DONE_MESSAGE_IN_DESCRIPTION, PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
				.setCancellable(true));

		for (ImportUnit importUnit : (List<ImportUnit>) importJob.getImportUnits()) {

			if (!(importUnit instanceof BsonImportUnit)) {
				continue;
			}

			BsonImportUnit bsonImportUnit = (BsonImportUnit) importUnit;

			// Each unit gets its own argument list from the tool, to which the unit's option
			// arguments are then appended.
			ArgsBuilder args = mongoRestore.createRunner(mongoConnection);

			args.addAll(bsonImportUnit.getOptions().getArguments());

			// Archive restores take no positional source argument; otherwise the source is
			// appended as the last argument.
			if (!bsonImportUnit.getOptions().isArchive()) {
				args.addArg(bsonImportUnit.getSource().toString());
			}

			Map<String, Operation<Object>> collectionOperationsMap = new HashMap<>();
			// One collection operation per target database and collection key; a mapping repeating
			// an existing key is logged and keeps the first operation.
			for (CollectionMapping collectionMapping : (List<CollectionMapping>) bsonImportUnit.getSourceTargetDescriptors()) {
				String collectionKey = RestoreJob.operationKey(collectionMapping
						.getTargetDatabase(), collectionMapping.getTargetCollection());
				if (!collectionOperationsMap.containsKey(collectionKey)) {
					collectionOperationsMap.put(collectionKey, taskService.newOperation().withParent(backgroundOperationsMap
							.get(collectionMapping
									.getTargetDatabase()))
							.onError(errorCallback)
							.setTitle(collectionMapping
									.getTargetCollection())
							.addOption(PROGRESS_IN_TITLE, NO_DONE_MESSAGE_IN_DESCRIPTION)
							.setDescription("Importing " + collectionMapping.getSourceDatabase()
									+ "." + collectionMapping.getSourceCollection()
									+ "  as  " + collectionMapping
											.getTargetDatabase()
									+ "." + collectionMapping
											.getTargetCollection())
							.setCancellable(true));
				} else {
					Logger.warn("Background operations map already contains key {0}", collectionKey);
				}
			}

			// Picks where this unit's progress appears: the top-level operation for full or
			// archive restores, the database operation for whole-database restores, else the
			// matching collection operation.
			Operation<?> parent;
			if (bsonImportUnit.getOptions().isWithoutDb() || bsonImportUnit.getOptions().isArchive()) {
//				if the current restore is full import, always add bkgOperation to the parentOperation
				parent = parentOperation;
			} else if (bsonImportUnit.getOptions().isDbOnly()) {
//				If the entire database are included in the export, then the parent is the database entry
				parent = backgroundOperationsMap.get(bsonImportUnit.getOptions().getDb());
			} else {
				String collectionKey = RestoreJob.operationKey(bsonImportUnit.getOptions().getDb(), bsonImportUnit.getOptions().getCollection());
				if (collectionOperationsMap.containsKey(collectionKey)) {
					parent = collectionOperationsMap.get(collectionKey);
				} else {
					// A key missing from the mappings falls back to the top-level operation.
					Logger.warn("Unexpected: database.collection not found in backgroundOperationsMap. Compensating");
					parent = parentOperation;
				}
			}

			// Keys already in collectionOperationsMap reuse those operations; any other key
			// creates an indeterminate child of the chosen parent, titled with the restore job's
			// display name for that key.
			LazyMap<String, Operation<Object>> bkgOp = new LazyMap<>(
					collectionOperationsMap, bkgSubOpTitle -> taskService.newOperation().withParent(parent)
							.onError(errorCallback)
							.setTitle(RestoreJob.displayName(bkgSubOpTitle))
							.addOption(INDETERMINATE_PROGRESS, NO_DONE_MESSAGE_IN_DESCRIPTION)
							.setDescription("")
			);

			RestoreJob mrImport = new RestoreJob(
					args,
					parent,
					bkgOp
			);
			// Registered so the shared error callback can close it.
			importsToClose.add(mrImport);

			DocumentHandle handle = new DocumentHandle();
			parent.track(handle);
			handles.add(handle);
			// Submitted with the top-level operation as progress listener, while the chosen parent
			// tracks the handle.
			submitTask(mrImport, handle, parentOperation);
		}

		return Collections.unmodifiableList(handles);
	}

	/**
	 * Submits an external process job and tracks its handle on the given operation, returning the
	 * handle for the caller.
	 */
	public DocumentHandle runProcessJob(ExternalProcessJob task, Operation<?> parentOperation) {

		DocumentHandle handle = new DocumentHandle();

		submitTask(task, handle, parentOperation);
		parentOperation.track(handle);
		return handle;
	}

	/**
	 * Asynchronous listener with no message prefix, the default for single-pass transfers.
	 */
	private TransferCallbacks createCallback(ProgressLogger logger, DocumentHandle operation, OperationType type) {
		return createTaskListener(logger, operation, true, type, StringUtils.EMPTY);
	}

	/**
	 * Same as createCallback but prefixes progress text, such as "Pass 1/2 (source → temp): " in
	 * the two-pass copies.
	 */
	private TransferCallbacks createNamedCallback(ProgressLogger logger, DocumentHandle operation, OperationType type,
			String name) {
		return createTaskListener(logger, operation, true, type, name);
	}

	private TransferCallbacks createTaskListener(ProgressLogger logger, DocumentHandle operation, boolean isAsync,
			OperationType type, String importMessage) {
		return new ImportProgressListener(this, logger, operation, type, isAsync, importMessage);
	}

	/**
	 * Formats with US grouping separators, for example 1234567 becomes "1,234,567".
	 */
	final String formatCount(long count) {
		return NumberFormat.getNumberInstance(Locale.US).format(count);
	}

	/**
	 * Copies the collection described by the settings; the replace flag is true only for the
	 * replace-target copy mode, and the transfer is wrapped in a gate that is both submitted and
	 * returned.
	 */
	public GatedRunnable copyCollection(final ProgressLogger logger,
			ComparisonSettings comparisonSettings) {

		DocumentTransfer transfer = TransferFactory.createTransfer(
				comparisonSettings.getSourceConnection(),
				comparisonSettings.getSourceDatabase().getName(),
				comparisonSettings.getSourceCollection().getName(),
				comparisonSettings.getTargetConnection(),
				comparisonSettings.getTargetDatabase().getName(),
				comparisonSettings.getTargetCollectionName(),
				comparisonSettings.getCopyMode() == CopyMode.REPLACE_TARGET,
				comparisonSettings.getInsertionMode(),
				comparisonSettings.isIncludeIndexes(),
				comparisonSettings.isDropPkBeforeLoad());

		DocumentHandle h = new DocumentHandle();
		transfer.setCallbacks(createCallback(logger, h, OperationType.COPY));

		GatedRunnable gate = new GatedRunnable(transfer, h);
		submitTask(gate, h, logger);

		return gate;
	}

	/**
	 * Same transfer as copyCollection without the gate, returning the handle for progress instead.
	 */
	public DocumentHandle copyCollectionTask(ProgressLogger logger, ComparisonSettings comparisonSettings) {
		DocumentHandle result = new DocumentHandle();

		TransferCallbacks callback = createCallback(logger, result, OperationType.COPY);

		DocumentTransfer transfer = TransferFactory.createTransfer(
				comparisonSettings.getSourceConnection(),
				comparisonSettings.getSourceDatabase().getName(),
				comparisonSettings.getSourceCollection().getName(),
				comparisonSettings.getTargetConnection(),
				comparisonSettings.getTargetDatabase().getName(),
				comparisonSettings.getTargetCollectionName(),
				comparisonSettings.getCopyMode() == CopyMode.REPLACE_TARGET,
				comparisonSettings.getInsertionMode(),
				comparisonSettings.isIncludeIndexes(),
				comparisonSettings.isDropPkBeforeLoad());

		transfer.setCallbacks(callback);

		submitTask(transfer, result, logger);

		return result;
	}

	/**
	 * Copies through a temporary collection in two passes: source to temp, always dropping any
	 * existing temp, then temp to target with the requested insertion mode.
	 */
	public DocumentHandle copyCollectionViaTemp(final ProgressLogger logger,
			ComparisonSettings comparisonSettings,
			List cleanupTasks) {

		String sourceCollection = tempCollectionName(comparisonSettings.getTargetCollectionName());
		DocumentHandle result = new DocumentHandle();

		// Wrapped with the target database and the temp name, and flagged as the source side of
		// the temp collection.
		TransferCallbacks wrappedTmpCallback = wrapWithDatabase(
				comparisonSettings.getTargetConnection(),
				comparisonSettings.getTargetDatabase().getName(),
				sourceCollection, true,
				new ReportingListener(this, createNamedCallback(logger, result, OperationType.COPY,
						"Pass 1/2 (source → temp): ")));

		DocumentTransfer transferToTmp = TransferFactory.createTransfer(
				comparisonSettings.getSourceConnection(),
				comparisonSettings.getSourceDatabase().getName(),
				comparisonSettings.getSourceCollection().getName(),
				comparisonSettings.getTargetConnection(),
				comparisonSettings.getTargetDatabase().getName(),
				sourceCollection,
				comparisonSettings.getCopyMode() == CopyMode.REPLACE_TARGET,
				InsertionMode.DROP_EXISTING_COLLECTION,
				comparisonSettings.isIncludeIndexes(),
				comparisonSettings.isDropPkBeforeLoad());

		// Only the first pass passes the aborted and failed events to the cleanup tasks; the
		// second pass's notifier gets the cleanup tasks alone.
		transferToTmp.setCallbacks(
				new CompletionNotifier(wrappedTmpCallback, cleanupTasks, ON_ABORTED, ON_FAILED));

		DocumentHandle result2 = new DocumentHandle();

		TransferCallbacks wrappedTargetCallback = wrapWithDatabase(
				comparisonSettings.getTargetConnection(),
				comparisonSettings.getTargetDatabase().getName(),
				sourceCollection, false,
				createNamedCallback(logger, result2, OperationType.COPY, "Pass 2/2 (temp → target): "));

		DocumentTransfer transferToTarget = TransferFactory.createTransfer(
				comparisonSettings.getTargetConnection(),
				comparisonSettings.getTargetDatabase().getName(),
				sourceCollection,
				comparisonSettings.getTargetConnection(),
				comparisonSettings.getTargetDatabase().getName(),
				comparisonSettings.getTargetCollectionName(),
				comparisonSettings.getCopyMode() == CopyMode.REPLACE_TARGET,
				comparisonSettings.getInsertionMode(),
				comparisonSettings.isIncludeIndexes(),
				comparisonSettings.isDropPkBeforeLoad());

		transferToTarget.setCallbacks(
				new CompletionNotifier(wrappedTargetCallback, cleanupTasks));

		// Both passes go into one task and are registered under both handles, but only the first
		// handle is returned.
		ParallelCopyTask copyCollectionTask = new ParallelCopyTask(Lists.newArrayList(
				new Pair<>(result, transferToTmp),
				new Pair<>(result2, transferToTarget)));

		Future<?> future = BackgroundExecutors.pooledExecutor.submit(copyCollectionTask);
		TaskRegistry.register(Lists.newArrayList(result, result2), future, copyCollectionTask);

		copyCollectionTask.bind(logger, future);

		return result;
	}

	/**
	 * Returns the handle of the single transfer, or of the first pass when the
	 * temporary-collection route is taken.
	 */
	public DocumentHandle copyDocuments(
			OpenConnection sourceConnection,
			String sourceDatabase,
			String sourceCollection,
			final ProgressLogger logger,
			OpenConnection targetConnection,
			String targetDatabase,
			String targetCollection,
			InsertionMode insertionMode,
			boolean replaceTarget,
			boolean includeIndexes,
			boolean dropPkInDestinationBeforeLoad) {

		DocumentHandle result = new DocumentHandle();

		// copying a collection onto itself goes through a temporary collection
		if (canCopyDirectly(
				sourceConnection, sourceDatabase, sourceCollection, targetConnection, targetDatabase, targetCollection,
				insertionMode)
				&& !replaceTarget) {

			String tmp = tempCollectionName(targetCollection);

			TransferCallbacks wrappedTmpCallback = wrapWithDatabase(
					targetConnection,
					targetDatabase,
					tmp, true,
					new ReportingListener(this, createNamedCallback(logger, result, OperationType.COPY,
							"Pass 1/2 (source → temp): ")));

			// The first pass always drops an existing temp collection first, whatever insertion
			// mode the caller asked for.
			DocumentTransfer transferToTmp = TransferFactory.createTransfer(
					sourceConnection,
					sourceDatabase,
					sourceCollection,
					targetConnection,
					targetDatabase,
					tmp,
					replaceTarget,
					InsertionMode.DROP_EXISTING_COLLECTION,
					includeIndexes,
					dropPkInDestinationBeforeLoad);

			transferToTmp.setCallbacks(wrappedTmpCallback);

			DocumentHandle result2 = new DocumentHandle();

			TransferCallbacks wrappedTargetCallback = wrapWithDatabase(
					targetConnection,
					targetDatabase,
					tmp, false,
					createNamedCallback(logger, result2, OperationType.COPY, "Pass 2/2 (temp → target): "));

			DocumentTransfer transferToTarget = TransferFactory.createTransfer(
					targetConnection,
					targetDatabase,
					tmp,
					targetConnection,
					targetDatabase,
					targetCollection,
					replaceTarget,
					insertionMode,
					includeIndexes,
					dropPkInDestinationBeforeLoad);

			transferToTarget.setCallbacks(wrappedTargetCallback);

			ParallelCopyTask copyCollectionTask = new ParallelCopyTask(Lists.newArrayList(
					new Pair<>(result, transferToTmp),
					new Pair<>(result2, transferToTarget)));

			Future<?> future = BackgroundExecutors.pooledExecutor.submit(copyCollectionTask);
			TaskRegistry.register(Lists.newArrayList(result, result2), future, copyCollectionTask);

			copyCollectionTask.bind(logger, future);
		} else {

			// Every other case is one transfer straight from source to target with the requested
			// options.
			TransferCallbacks callback = createCallback(logger, result, OperationType.COPY);

			DocumentTransfer transfer = TransferFactory.createTransfer(
					sourceConnection,
					sourceDatabase,
					sourceCollection,
					targetConnection,
					targetDatabase,
					targetCollection,
					replaceTarget,
					insertionMode,
					includeIndexes,
					dropPkInDestinationBeforeLoad);

			transfer.setCallbacks(callback);

			submitTask(transfer, result, logger);
		}

		return result;
	}

	/**
	 * Starts a JSON validation task for the file and returns its handle; JSON imports with
	 * validation use it as their first step.
	 */
	public DocumentHandle importFromFile(String sourceFile, final ProgressLogger logger) {

		DocumentHandle handle = new DocumentHandle();

		JsonValidationTask source = new JsonValidationTask(sourceFile);

		source.setListener(new FileLoadCallback(this, logger, handle));

		Future<?> future = BackgroundExecutors.pooledExecutor.submit(source);
		TaskRegistry.register(handle, future, source);

		ProgressBinder.bind(logger, source, future, handle);

		return handle;
	}

	/**
	 * Tracks the handle on the logger before submitting; runExport below tracks it only after
	 * submitting.
	 */
	public DocumentHandle runImport(DocumentTransfer transfer, ProgressLogger logger) {

		DocumentHandle handle = new DocumentHandle();

		logger.track(handle);
		transfer.setCallbacks(createCallback(logger, handle, OperationType.IMPORT));

		submitTask(transfer, handle, logger);

		return handle;
	}

	public DocumentHandle runExport(DocumentTransfer transfer, ProgressLogger logger) {

		DocumentHandle handle = new DocumentHandle();

		transfer.setCallbacks(createCallback(logger, handle, OperationType.EXPORT));

		submitTask(transfer, handle, logger);
		logger.track(handle);

		return handle;
	}

	/**
	 * Unlike runExport, uses the immediate executor and lets the caller choose the listener's
	 * async flag.
	 */
	public DocumentHandle runExportTask(
			DocumentTransfer transfer, ProgressLogger logger, boolean isAsync) {

		DocumentHandle handle = new DocumentHandle();

		transfer
				.setCallbacks(createTaskListener(logger, handle, isAsync, OperationType.EXPORT, ""));

		Future<?> future = BackgroundExecutors.immediateExecutor.submit(transfer);
		TaskRegistry.register(handle, future, transfer);

		ProgressBinder.bind(logger, transfer, future, handle);

		return handle;
	}

	/**
	 * Submits the task to the pooled executor, registers the future and task under the handle,
	 * then binds progress from the task to the listener.
	 */
	private void submitTask(ErrorReportingTask task, DocumentHandle handle, ProgressLogger listener) {

		Future<?> future = BackgroundExecutors.pooledExecutor.submit(task);
		TaskRegistry.register(handle, future, task);

		ProgressBinder.bind(listener, task, future, handle);
	}

	/**
	 * True only when both ends name the same collection on the same server and the mode is not
	 * DROP_EXISTING_COLLECTION; the same collection with that drop mode gives false.
	 */
	public static boolean canCopyDirectly(
			OpenConnection sourceConnection,
			String sourceDatabase, String sourceCollection,
			OpenConnection targetConnection,
			String targetDatabase, String targetCollection,
			InsertionMode insertionMode) {

		boolean sameCollection = isSameCollection(
				sourceConnection,
				sourceDatabase,
				sourceCollection,
				targetConnection,
				targetDatabase,
				targetCollection);

		return sameCollection && insertionMode != InsertionMode.DROP_EXISTING_COLLECTION;
	}

	/**
	 * Database and collection names are compared exactly, so names differing only in case count as
	 * different; the source names must not be null.
	 */
	private static boolean isSameCollection(
			OpenConnection sourceConnection, String sourceDatabase, String sourceCollection,
			OpenConnection targetConnection, String targetDatabase, String targetCollection) {
		return sourceConnection
				.isSameServer(targetConnection) &&
				sourceDatabase.equals(targetDatabase) &&
				sourceCollection.equals(targetCollection);
	}

	/**
	 * Fetches the database from the connection and wraps the callback with it, the collection name
	 * and a flag telling whether that collection is the source side.
	 */
	private static TransferCallbacks wrapWithDatabase(
			OpenConnection connection,
			String database,
			String collection, boolean isSource,
			TransferCallbacks callback) {

		MongoDatabase db = connection.getDatabase(database);
		return new DatabaseCallback(isSource, callback, db, collection);
	}

	/**
	 * Name made of the given prefix, ".temp", a fixed label, the local time to the second and six
	 * random digits, so two copies started in the same second still get different temp
	 * collections.
	 */
	private static String tempCollectionName(String prefix) {
		return String.format("%s.temp (Studio3T export @ %s.%s)",
				prefix,
				DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(LocalDateTime.now()),
				RandomStringUtils.randomNumeric(6));
	}
}
