package t3.utils.export.unit;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.client.FindIterable;

import app.task.DocumentLoader;
import app.utils.Messages;
import app.utils.Feature;
import app.utils.connman.OpenConnection;
import app.utils.sqlexport.schema.SchemaField;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ConfigBuilder;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingJob;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingConfig;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;
import t3.eldanex.gui.reschema.ScanSettings;
import t3.utils.connman.cache.CachedConnectionProvider;
import t3.utils.data.io.PathSanitizer;
import t3.utils.data.io.incremental.ActiveOperation;
import t3.utils.data.io.incremental.ActiveOperationRegistry;
import t3.utils.data.io.incremental.IncrementalUnit;
import t3.utils.data.io.incremental.ResumePoint;
import t3.utils.data.io.incremental.UnitChangeListener;
import t3.utils.dataio.AppExportFactory;
import t3.utils.dataio.ExportPlaceholder;
import t3.utils.dataio.imports.source.DocumentSource;
import t3.utils.export.ExportFormat;
import t3.utils.export.ExportScope;
import t3.utils.export.FileSource;
import t3.utils.export.items.AggregateQueryItem;
import t3.utils.export.items.CollectionItem;
import t3.utils.export.items.ConnectionExportSource;
import t3.utils.export.items.DatabaseItem;
import t3.utils.export.items.ExportCursorItem;
import t3.utils.export.items.ExportItem;
import t3.utils.export.items.ExportItemType;
import t3.utils.export.items.ExportListener;
import t3.utils.export.items.ExportQuerySettings;
import t3.utils.export.items.ServerItem;
import t3.utils.export.items.ViewItem;
import t3.utils.export.targets.PathSource;
import t3.utils.query.AggregateQuery;
import t3.utils.query.FindQuery;
import t3.utils.stream.CommandBuilder;
import t3.utils.transfer.docs.sink.DocumentBase;
import t3.utils.transfer.docs.source.DocumentImportSession;

/**
 * One unit of an export job: where the documents come from (an item of the connection tree), the
 * format they are written in and where they go. A unit can be skipped in a run, can run
 * incrementally (resuming after the last exported value of a field) and can mask the documents on
 * the way. Subclasses make the writer of their format.
 */
public abstract class ExportContext implements IncrementalUnit {

	/** How many documents of the source the preview of the unit's tab shows. */
	private static final int PREVIEW_SIZE = 100;

	private UUID id = UUID.randomUUID();
	protected ExportFormat format;
	private ExportItem source;
	/** Null until a target is picked. */
	private PathSource target;
	private boolean skipped;
	private boolean suffixed;
	private boolean incremental;
	private String incrementalField;
	private boolean maskingEnabled;
	/** The unit's data masking; its configuration is null until one is made. */
	private final MaskingUnit maskingConfigs = MaskingUnit.create(new MaskingJob(), null, null);
	/** Whether the unit's tab offers its data masking. */
	private boolean maskingVisible;
	/** How the fields of the source are scanned for the columns (CSV, Excel, SQL). */
	private ScanSettings settings = new ScanSettings();
	/** Whether the documents of the preview are being read. */
	private volatile boolean busy;
	private final List<UnitChangeListener> changeListeners = new CopyOnWriteArrayList<>();

	protected ExportContext(ExportFormat format) {
		this.format = format;
	}

	/**
	 * The unit of the format stored under "format": BSON dumps, another collection, the JSON
	 * formats, and files (CSV, Excel, SQL) for the rest.
	 */
	public static ExportContext fromMap(Map<String, Object> map) {
		ExportContext unit = create(ExportFormat.valueOf((String) map.get("format")), null);
		unit.restore(map);
		return unit;
	}

	/** A new unit exporting the source in the format. */
	public static ExportContext create(ExportFormat format, ExportItem source) {
		ExportContext unit;
		if (format == ExportFormat.MONGODUMP || format == ExportFormat.BSON_ARCHIVE) {
			unit = new BsonExportUnit(format);
		} else if (format == ExportFormat.COLLECTION) {
			unit = new CollectionExportUnit();
		} else if (format.isJson) {
			unit = new JsonExportUnit(format);
		} else {
			unit = new FileExportUnit(format);
		}
		unit.source = source;
		return unit;
	}

	/** Reads the unit's own settings back from the map {@link #toMap()} wrote. */
	protected void restore(Map<String, Object> map) {
		if (map.get("id") != null) {
			id = UUID.fromString((String) map.get("id"));
		}
		Object sourceValue = map.get("source");
		if (sourceValue instanceof ExportItem) {
			source = (ExportItem) sourceValue;
		} else if (sourceValue != null) {
			Map sourceMap = (Map) sourceValue;
			source = ConnectionExportSource.fromMap(ExportItemType.valueOf((String) sourceMap.get("type")), sourceMap);
		}
		target = map.get("target") == null ? null : PathSource.fromMap((Map) map.get("target"));
		skipped = Boolean.TRUE.equals(map.get("skipped"));
		suffixed = Boolean.TRUE.equals(map.get("suffixed"));
		incremental = Boolean.TRUE.equals(map.get("incremental"));
		incrementalField = (String) map.get("incrementalField");
		maskingEnabled = Boolean.TRUE.equals(map.get("maskingEnabled"));
		if (map.get("scanSettings") != null) {
			settings = ScanSettings.fromMap((Map) map.get("scanSettings"));
		}
		Map maskingMap = (Map) map.get("maskingConfig");
		maskingConfigs.setConfig(maskingMap == null ? null : MaskingConfig.fromMap(maskingMap));
	}

	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<>();
		map.put("id", id.toString());
		map.put("format", format.name());
		// the sources of the connection tree as their map; a query or a selection of documents
		// exists only while the program runs, so it is kept as it is
		map.put("source", source instanceof ConnectionExportSource ? source.toMap() : source);
		map.put("target", target == null ? null : target.toMap());
		map.put("skipped", skipped);
		map.put("suffixed", suffixed);
		map.put("incremental", incremental);
		map.put("incrementalField", incrementalField);
		map.put("maskingEnabled", maskingEnabled);
		map.put("maskingConfig", maskingConfigs.getConfig() == null ? null : maskingConfigs.getConfig().toMap());
		map.put("scanSettings", settings.toMap());
		return map;
	}

	/** A fresh id, so that the unit runs and resumes apart from the one it was copied from. */
	public void renewId() {
		UUID oldId = id;
		id = UUID.randomUUID();
		for (UnitChangeListener listener : changeListeners) {
			listener.unitChanged(oldId, id);
		}
	}

	public UUID getId() {
		return id;
	}

	/** "source → target", as listed in the job's details. */
	public String describe() {
		return (source == null ? "(no source)" : source.getDisplayName()) + " → "
				+ (target == null || target.isEmpty() ? format.getDescriptionTitle() : target.toString());
	}

	/**
	 * The licensed features a run of the unit uses: the kind of its source, incremental execution
	 * and data masking.
	 */
	public Set<Feature> getTargetKeys() {
		Set<Feature> keys = EnumSet.noneOf(Feature.class);
		if (source instanceof ExportCursorItem) {
			keys.add(Feature.EXPORT_CURRENT_CURSOR);
		} else if (source instanceof AggregateQueryItem) {
			keys.add(Feature.EXPORT_AGGREGATION_QUERY);
		}
		if (incremental) {
			keys.add(Feature.PYLO);
		}
		if (maskingEnabled) {
			keys.add(Feature.DATA_MASKING);
		}
		return keys;
	}

	public ExportFormat getFormat() {
		return format;
	}

	/** The format's name, as counted among the exported file types. */
	public String getFileType() {
		return format.name();
	}

	/** The extension of the files the unit writes, with its dot; none for dumps and collections. */
	public String getFileExtension() {
		switch (format) {
			case CSV:
				return ".csv";
			case EXCEL:
				return ".xlsx";
			case SQL:
				return ".sql";
			case MONGODUMP:
			case BSON_ARCHIVE:
			case COLLECTION:
				return "";
			default:
				return ".json";
		}
	}

	public ExportItem getSource() {
		return source;
	}

	public void setSource(ExportItem source) {
		this.source = source;
	}

	public PathSource getTarget() {
		return target;
	}

	public void setTarget(PathSource target) {
		this.target = target;
	}

	/**
	 * Gives a unit without a target the one the job's options make for new units (see
	 * {@link #defaultTargetPath(ExportScope)}). Nothing changes while no default folder is set; a
	 * copy into another collection has no file target.
	 */
	public void applyDefaultTarget(ExportScope scope) {
		String path = target == null && format != ExportFormat.COLLECTION ? defaultTargetPath(scope) : null;
		if (path != null) {
			target = new PathSource(FileSource.fromString(path));
		}
	}

	/**
	 * The path the job's options give the unit's file: in their default folder, named by their
	 * file name (its ${exportsource} replaced by the source's name; the source's name when it is
	 * empty). A collection, a query or a selection of documents goes to a file with the format's
	 * extension; a database or server to a folder of that name, with a file per collection; a dump
	 * archive to a file. The characters a file name can't hold become the options' replacement.
	 * Null while no default folder is set.
	 */
	public String defaultTargetPath(ExportScope scope) {
		if (source == null || scope == null || StringUtils.isBlank(scope.getDefaultPath())) {
			return null;
		}
		String placeholder = scope.getDefaultFilePlaceholder();
		String name = StringUtils.isEmpty(placeholder) ? source.getDisplayName()
				: placeholder.replace(ExportPlaceholder.EXPORT_SOURCE.getKey(), source.getDisplayName());
		boolean severalCollections = source instanceof DatabaseItem || source instanceof ServerItem;
		if (format == ExportFormat.BSON_ARCHIVE) {
			name += ".archive";
		} else if (!severalCollections && format != ExportFormat.MONGODUMP) {
			name += getFileExtension();
		}
		// the characters the system reserves, and the separator a query's text may hold, become the
		// options' replacement
		String replacement = scope.invalidCharReplacement == null ? "_" : scope.invalidCharReplacement;
		StringBuilder fileName = new StringBuilder();
		for (char c : name.toCharArray()) {
			boolean reserved = c == File.separatorChar || Messages.getInvalidChars().indexOf(c) >= 0;
			fileName.append(reserved ? replacement : String.valueOf(c));
		}
		return Paths.get(scope.getDefaultPath(), fileFor(fileName.toString())).toString();
	}

	/** Whether a target is set and, for a file, names a path. */
	public boolean hasValidTargetPath() {
		if (target == null || target.isEmpty()) {
			return false;
		}
		return !(target.getDescriptor() instanceof FileSource)
				|| StringUtils.isNotBlank(target.getDescriptor().toString());
	}

	public boolean isSkipped() {
		return skipped;
	}

	public void setSkipped(boolean skipped) {
		this.skipped = skipped;
	}

	/** Whether the file names get the source's namespace as a suffix. */
	public boolean isSuffixed() {
		return suffixed;
	}

	public void setSuffixed(boolean suffixed) {
		this.suffixed = suffixed;
	}

	public boolean isIncremental() {
		return incremental;
	}

	public void setIncremental(boolean incremental) {
		this.incremental = incremental;
	}

	/** The field an incremental run resumes on. */
	public String getIncrementalField() {
		return incrementalField;
	}

	public void setIncrementalField(String incrementalField) {
		this.incrementalField = incrementalField;
	}

	@Override
	public UUID getUnitId() {
		return id;
	}

	/** As {@link #isIncremental()}. */
	@Override
	public boolean isEnabled() {
		return incremental;
	}

	@Override
	public void setEnabledState(boolean incremental) {
		this.incremental = incremental;
	}

	/** As {@link #getIncrementalField()}. */
	@Override
	public String getResumeField() {
		return incrementalField;
	}

	@Override
	public void setResumeField(String resumeField) {
		this.incrementalField = resumeField;
	}

	@Override
	public void addChangeListener(UnitChangeListener listener) {
		changeListeners.add(listener);
	}

	@Override
	public void removeChangeListener(UnitChangeListener listener) {
		changeListeners.remove(listener);
	}

	/** Whether the unit has an incremental configuration, which needs its licence. */
	public boolean isFeatureRestricted() {
		return incremental && StringUtils.isNotEmpty(incrementalField);
	}

	/** Where the next incremental run resumes; null when there is nothing to resume from. */
	public ResumePoint getResumeState() {
		return ActiveOperationRegistry.getInstance().getResumePoint(id);
	}

	/** Whether the unit takes part in a run: not skipped, and its source still has a connection. */
	public boolean isExportable() {
		return !skipped && source != null && source.isAvailable();
	}

	/** The connections the unit reads from (and writes to). */
	public List<UUID> getConnectionIds() {
		List<UUID> ids = new ArrayList<>();
		if (source != null && source.getId() != null) {
			ids.add(source.getId());
		}
		return ids;
	}

	/** How the fields of the source are scanned for the columns. */
	public ScanSettings getSettings() {
		return settings;
	}

	/** Takes the scan method chosen in a scan method wizard. */
	public void applySettings(ScanSettings settings) {
		this.settings = ScanSettings.fromMap(settings.toMap());
	}

	public MaskingUnit getMaskingConfigs() {
		return maskingConfigs;
	}

	public boolean isMaskingEnabled() {
		return maskingEnabled;
	}

	public void setMaskingEnabled(boolean maskingEnabled) {
		this.maskingEnabled = maskingEnabled;
	}

	/**
	 * Takes the schema of the source found by a scan of its fields: a unit without a masking
	 * configuration gets one of those fields, for its masking editor.
	 */
	public void setSchemaField(SchemaField schema) {
		if (maskingConfigs.getConfig() == null) {
			maskingConfigs.setConfig(new MaskingConfig(schema));
		}
	}

	public void setMaskingVisible(boolean maskingVisible) {
		this.maskingVisible = maskingVisible;
	}

	/** Whether the documents of the preview are being read (see {@link #loadDocuments}). */
	public boolean isBusy() {
		return busy;
	}

	/**
	 * The first documents of the source, for the preview of the unit's tab: those a selection of
	 * documents holds, else those of the collection the source reads (a query's filter and sort
	 * applied; the first collection of a database or a server). Null when they can't be read, as
	 * without a connection.
	 */
	public List loadDocuments(OpenConnection connection, ExportScope scope) {
		if (source instanceof ExportListener) {
			return ((ExportListener) source).getDocuments();
		}
		if (source instanceof ExportCursorItem) {
			return ((ExportCursorItem) source).getDocuments();
		}
		if (connection == null || source == null) {
			return null;
		}
		busy = true;
		try {
			String database = source.getDatabaseName();
			String collection = source.getCollectionName();
			if (source instanceof ServerItem) {
				database = connection.getDatabaseNames().stream().findFirst().orElse(null);
			}
			if (source instanceof DatabaseItem || source instanceof ServerItem) {
				collection = database == null ? null
						: connection.listCollectionNames(database, false, true).stream().findFirst().orElse(null);
			}
			List documents = new ArrayList();
			if (collection == null) {
				return documents;
			}
			FindIterable<Document> found = connection.getDatabase(database).getCollection(collection).find();
			int limit = PREVIEW_SIZE;
			if (source instanceof ExportQuerySettings) {
				ExportQuerySettings query = (ExportQuerySettings) source;
				if (StringUtils.isNotBlank(query.getQuery())) {
					found = found.filter(Document.parse(query.getQuery()));
				}
				if (StringUtils.isNotBlank(query.getSort())) {
					found = found.sort(Document.parse(query.getSort()));
				}
				// the fields and the page of the query, as the export writes them
				if (StringUtils.isNotBlank(query.getProjection())) {
					found = found.projection(Document.parse(query.getProjection()));
				}
				found = found.skip(query.getSkip());
				limit = query.getLimit() > 0 ? Math.min(query.getLimit(), PREVIEW_SIZE) : PREVIEW_SIZE;
			}
			for (Document document : found.noCursorTimeout(scope != null && scope.disableCursorTimeout)
					.limit(limit)) {
				documents.add(CommandBuilder.fromDocument(document));
			}
			return documents;
		} catch (RuntimeException e) {
			Logger.warn(e, "Couldn't read the preview documents of {}", source.getDisplayName());
			return null;
		} finally {
			busy = false;
		}
	}

	/** The name of the file for the documents of a source, without the characters files can't have. */
	public String fileFor(String source) {
		return PathSanitizer.sanitize(source);
	}

	/** A dump puts a collection's documents in its database's folder: "db.coll" is db/coll.bson. */
	public String bsonFileFor(String source) {
		int dot = source.indexOf('.');
		String file = dot < 0 ? source : source.substring(0, dot) + File.separator + source.substring(dot + 1);
		return PathSanitizer.sanitize(file) + ".bson";
	}

	/** The path with the date and time placeholders filled in. */
	public Path resolvePath(Path path) {
		return new AppExportFactory().resolvePath(FileSource.of(path));
	}

	/** Creates the directory the unit's files go to. */
	public void prepareDirectory(Path directory) throws IOException {
		Files.createDirectories(directory);
	}

	/**
	 * One reader per exported collection, each with the name its file gets: none for a single
	 * collection, the collection for a database, database.collection for a server. With the
	 * masking limit, each reader stops at the licensed number of documents. Selected documents and
	 * those of a cursor are read from memory, the rest of a still open cursor read into them first;
	 * an aggregation query's reader runs its pipeline.
	 */
	public List<Pair<String, DocumentSource>> createReaders(CachedConnectionProvider ccp, ExportScope scope,
			boolean maskingLimited, boolean countDocuments) throws Exception {
		List<Pair<String, DocumentSource>> readers = new ArrayList<>();
		if (source instanceof CollectionItem) {
			CollectionItem item = (CollectionItem) source;
			readers.add(new Pair<>("", createReader(ccp, scope, item.getDatabaseName(), item.getCollectionName(),
					maskingLimited, countDocuments)));
		} else if (source instanceof ExportQuerySettings) {
			readers.add(new Pair<>("", createReader(ccp, scope, source.getDatabaseName(), source.getCollectionName(),
					maskingLimited, countDocuments)));
		} else if (source instanceof AggregateQueryItem) {
			AggregateQueryItem item = (AggregateQueryItem) source;
			AggregateQuery query = AggregateQuery.create(item.getDatabaseName(), item.getCollectionName(),
					item.getPipeline(), item.getOptions());
			if (maskingLimited && DocumentLoader.isLimitEnabled()) {
				query.addStage("$limit", DocumentLoader.documentLimit);
			}
			readers.add(new Pair<>("", new DocumentImportSession(ccp, query, false, countDocuments)));
		} else if (source instanceof ExportListener) {
			readers.add(new Pair<>("", new t3.utils.transfer.pipeline.source.DocumentSource(
					((ExportListener) source).getDocuments())));
		} else if (source instanceof ExportCursorItem) {
			ExportCursorItem item = (ExportCursorItem) source;
			while (item.getCursor() != null && item.getCursor().hasNext()) {
				item.getDocuments().add(CommandBuilder.toRootNode((Document) item.getCursor().next()));
			}
			readers.add(new Pair<>("", new t3.utils.transfer.pipeline.source.DocumentSource(item.getDocuments())));
		} else if (source instanceof ViewItem) {
			ViewItem item = (ViewItem) source;
			readers.add(new Pair<>("", createReader(ccp, scope, item.getDatabaseName(), item.getCollectionName(),
					maskingLimited, countDocuments)));
		} else if (source instanceof DatabaseItem) {
			String database = ((DatabaseItem) source).getDatabaseName();
			for (String collection : ccp.getConnection().listCollectionNames(database, false, true)) {
				readers.add(new Pair<>(collection, createReader(ccp, scope, database, collection, maskingLimited,
						countDocuments)));
			}
		} else if (source instanceof ServerItem) {
			OpenConnection connection = ccp.getConnection();
			for (String database : connection.getDatabaseNames()) {
				for (String collection : connection.listCollectionNames(database, false, true)) {
					readers.add(new Pair<>(database + "." + collection, createReader(ccp, scope, database, collection,
							maskingLimited, countDocuments)));
				}
			}
		}
		return readers;
	}

	/**
	 * Reads the collection; an incremental run reads only the documents after the last exported
	 * value of its field, in the order of that field.
	 */
	private DocumentSource createReader(CachedConnectionProvider ccp, ExportScope scope, String database,
			String collection, boolean maskingLimited, boolean countDocuments) {
		FindQuery query = FindQuery.forCollection(database, collection);
		if (source instanceof ExportQuerySettings) {
			ExportQuerySettings settings = (ExportQuerySettings) source;
			query.setFilterAndProjection(StringUtils.isNotBlank(settings.getQuery()) ? Document.parse(settings.getQuery()) : null,
					StringUtils.isNotBlank(settings.getProjection()) ? Document.parse(settings.getProjection()) : null);
			if (StringUtils.isNotBlank(settings.getSort())) {
				query.setSort(Document.parse(settings.getSort()));
			}
			query.setSkip(settings.getSkip()).setLimit(settings.getLimit());
		}
		if (incremental && StringUtils.isNotEmpty(incrementalField)) {
			query.setSort(new Document(incrementalField, 1));
			ActiveOperation previous = ActiveOperationRegistry.getInstance().find(id);
			if (previous != null && previous.getLastValue() != null) {
				Document filter = new Document(incrementalField, new Document("$gt", previous.getLastValue()));
				if (source instanceof ExportQuerySettings
						&& StringUtils.isNotBlank(((ExportQuerySettings) source).getQuery())) {
					filter = new Document("$and",
							Arrays.asList(Document.parse(((ExportQuerySettings) source).getQuery()), filter));
				}
				query.setFilter(filter);
			}
		}
		if (maskingLimited && DocumentLoader.isLimitEnabled()) {
			query.setLimit(DocumentLoader.documentLimit);
		}
		return new DocumentImportSession(ccp, query, scope != null && scope.disableCursorTimeout, countDocuments);
	}

	/** The writer, masking the documents on the way when the unit masks them. */
	protected DocumentBase mask(DocumentBase writer) {
		if (!maskingEnabled || maskingConfigs.getConfig() == null || !DocumentLoader.isDataMaskingAvailable()) {
			return writer;
		}
		return ConfigBuilder.create(writer, maskingConfigs.getConfig().getRules(), null).enableFlagTwo().build();
	}

	@Override
	public String toString() {
		return describe();
	}
}
