/*
 * An export unit whose output is written by the mongodump tool. The unit's format chooses the
 * output: a folder or a single archive file. The unit keeps a set of chosen mongodump flags; toMap
 * saves them as a list of names and restore reads them back. createExporter gives an Exporter. Its
 * run checks the source and the target, then builds the tool's arguments from the kind of source,
 * the resolved target path and the flags. It hands these to the import-export service as an
 * external process job tied to the given operation.
 */
package t3.utils.export.unit;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import app.command.ArgsBuilder;
import app.command.DumpTool;
import app.command.OptionName;
import app.command.ToolFactory;
import app.utils.LazyMap;
import app.utils.ToolOption;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import t3.utils.connman.cache.ConnectionSource;
import t3.utils.dataio.AbstractToolJob;
import t3.utils.dataio.ExportFactory;
import t3.utils.dataio.ExternalProcessJob;
import t3.utils.dataio.ImportExportService;
import t3.utils.export.ExportFormat;
import t3.utils.export.FileSource;
import t3.utils.export.items.CollectionItem;
import t3.utils.export.items.ConnectionExportSource;
import t3.utils.export.items.DatabaseItem;
import t3.utils.operations.Operation;
import t3.utils.tasks.TaskService;

/**
 * An export unit dumping its source with mongodump, to a folder or to an archive file.
 */
public class BsonExportUnit extends ExportContext {

	/** What mongodump writes. */
	public enum OutputKind {
		FOLDER("mongodump folder"), ARCHIVE("mongodump archive");

		public final String userFriendlyString;

		OutputKind(String userFriendlyString) {
			this.userFriendlyString = userFriendlyString;
		}
	}

	/** The mongodump options chosen in the unit's tab, passed to each run. */
	private final Map<OptionName, Boolean> options = new EnumMap<>(OptionName.class);

	public BsonExportUnit(ExportFormat format) {
		super(format);
	}

	/** The format of the dump: {@link ExportFormat#MONGODUMP} (a folder) or {@link ExportFormat#BSON_ARCHIVE}. */
	public ExportFormat getOutputFormat() {
		return format;
	}

	public void setOutputFormat(ExportFormat format) {
		this.format = format;
	}

	/** The chosen mongodump options, by name. */
	public Map<OptionName, Boolean> getOptions() {
		return options;
	}

	@Override
	protected void restore(Map<String, Object> map) {
		super.restore(map);
		// A missing list leaves the options empty. Each stored name becomes a key mapped to TRUE,
		// because toMap writes only the names.
		if (map.get("options") != null) {
			for (Object name : (List) map.get("options")) {
				options.put(OptionName.valueOf((String) name), Boolean.TRUE);
			}
		}
	}

	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> map = super.toMap();
		List<String> names = new ArrayList<>();
		// Only the keys are written; the Boolean values are not stored.
		options.keySet().forEach(name -> names.add(name.name()));
		map.put("options", names);
		return map;
	}

	public OutputKind getOutputKind() {
		// Every format other than BSON_ARCHIVE maps to FOLDER, MONGODUMP included.
		return format == ExportFormat.BSON_ARCHIVE ? OutputKind.ARCHIVE : OutputKind.FOLDER;
	}

	/** The run of mongodump for this unit, with the tool the factory resolves. */
	public Exporter createExporter(ToolFactory toolFactory, ExportFactory exportFactory) {
		return new Exporter(toolFactory, exportFactory);
	}

	/**
	 * Runs mongodump on the unit's source and reports each dumped collection as a child of the
	 * export's operation.
	 */
	public class Exporter {
		private final ToolFactory toolFactory;
		private final ExportFactory exportFactory;

		Exporter(ToolFactory toolFactory, ExportFactory exportFactory) {
			this.toolFactory = toolFactory;
			this.exportFactory = exportFactory;
		}

		public void run(ImportExportService service, ConnectionSource connectionSource, TaskService taskService,
				Operation<?> operation, Consumer<Exception> errorCallback, boolean noDialogs) throws Exception {
			// A dump needs a connection-tree source, a valid target and a file target. Otherwise
			// the error goes to the callback and no process is started.
			if (!(getSource() instanceof ConnectionExportSource) || !hasValidTargetPath()
					|| !(getTarget().getDescriptor() instanceof FileSource)) {
				errorCallback.accept(new IllegalStateException("A dump needs a connection source and a target path"));
				return;
			}
			Connection2 connection = ConnectionManager.getInstance().getConnection(getSource().getId());
			DumpTool tool = DumpTool.create(connection, toolFactory);
			List<ToolOption> options = new ArrayList<>();
			// The map is given a factory that makes a child operation of the export's operation,
			// titled with the key's display name.
			LazyMap<String, Operation<Object>> collections = new LazyMap<>(key -> taskService.newOperation()
					.withParent(operation).setTitle(AbstractToolJob.displayName(key)));
			// A database source limits the dump to that database and a collection source to one
			// collection. Any other source passes neither option, so mongodump dumps the whole
			// connection.
			if (getSource() instanceof DatabaseItem) {
				options.add(tool.createOption("--db", ((DatabaseItem) getSource()).getDatabaseName()));
			} else if (getSource() instanceof CollectionItem) {
				CollectionItem item = (CollectionItem) getSource();
				options.add(tool.createOption("--db", item.getDatabaseName()));
				options.add(tool.createOption("--collection", item.getCollectionName()));
				// The key of the single dumped collection is asked for before the run, so its
				// entry is made by the factory above ahead of the process.
				collections.get(AbstractToolJob.operationKey(item.getDatabaseName(), item.getCollectionName()));
			}
			// The export factory resolves the target's path before it becomes the value of
			// --archive or --out.
			String path = exportFactory.resolvePath((FileSource) getTarget().getDescriptor()).toString();
			options.add(tool.createOption(getOutputKind() == OutputKind.ARCHIVE ? "--archive" : "--out", path));
			// Each chosen flag is added by its name, after the path option.
			BsonExportUnit.this.options.keySet().forEach(name -> options.add(tool.flag(name)));
			ArgsBuilder args = tool.createRunner(connection).addAll(options);
			service.runProcessJob(new ExternalProcessJob(args, collections, operation), operation);
		}
	}
}
