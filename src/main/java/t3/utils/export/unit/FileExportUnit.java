package t3.utils.export.unit;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.commons.math3.util.Pair;

import app.utils.document.ArrayField;
import app.utils.document.CollectionNode;
import app.utils.document.DocNode;
import app.utils.document.DocObject;
import app.utils.document.FieldType;
import app.utils.document.RootNode;
import app.veltavio.tosql.SqlType;
import t3.utils.connman.cache.CachedConnectionProvider;
import t3.utils.dataio.ExportFactory;
import t3.utils.dataio.imports.source.DocumentSource;
import t3.utils.export.ExportFormat;
import t3.utils.export.FileSource;
import t3.utils.export.SqlColumnMapping;
import t3.utils.export.columns.ColumnItem;
import t3.utils.export.columns.CsvFieldTreeEntry;
import t3.utils.export.columns.FieldTreeEntry;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.formatoptions.ExcelOptions;
import t3.utils.export.formatoptions.SqlOptions;
import t3.utils.export.scan.ScanRunner;
import t3.utils.export.targets.PathSource;
import t3.utils.export.textwriter.CsvWriter;
import t3.utils.export.textwriter.SqlWriter;
import t3.utils.transfer.docs.sink.DocumentBase;

/**
 * An export unit writing a text format other than JSON (CSV, Excel, SQL) to a file or the
 * clipboard, with the columns ticked in the format's field tree.
 */
public class FileExportUnit extends ExportContext {

	private CsvOptions csvOptions = new CsvOptions();
	private ExcelOptions excelOptions = new ExcelOptions();
	private SqlOptions sqlOptions = new SqlOptions();

	public FileExportUnit(ExportFormat format) {
		super(format);
	}

	public CsvOptions getCsvOptions() {
		return csvOptions;
	}

	public ExcelOptions getExcelOptions() {
		return excelOptions;
	}

	public SqlOptions getSqlOptions() {
		return sqlOptions;
	}

	@Override
	protected void restore(Map<String, Object> map) {
		super.restore(map);
		if (map.get("csvOptions") != null) {
			csvOptions = CsvOptions.fromMap((Map) map.get("csvOptions"));
		}
		if (map.get("excelOptions") != null) {
			excelOptions = ExcelOptions.fromMap((Map) map.get("excelOptions"));
		}
		if (map.get("sqlOptions") != null) {
			sqlOptions = SqlOptions.fromMap((Map) map.get("sqlOptions"));
		}
	}

	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> map = super.toMap();
		map.put("csvOptions", csvOptions.toMap());
		map.put("excelOptions", excelOptions.toMap());
		map.put("sqlOptions", sqlOptions.toMap());
		return map;
	}

	/** An Excel file's extension is that of the Excel format chosen in the unit's tab. */
	@Override
	public String getFileExtension() {
		return format == ExportFormat.EXCEL ? excelOptions.getExcelFormat().toString() : super.getFileExtension();
	}

	/** The tree of the format's columns: the one picked in the wizard, else the scanned one. */
	private FieldTreeEntry getFields() {
		if (format == ExportFormat.EXCEL) {
			return excelOptions.getFields() != null ? excelOptions.getFields() : excelOptions.getOldFields();
		}
		if (format == ExportFormat.SQL) {
			return sqlOptions.selectedFieldTree != null ? sqlOptions.selectedFieldTree : sqlOptions.fieldTree;
		}
		return csvOptions.selectedFieldTree != null ? csvOptions.selectedFieldTree : csvOptions.fieldTree;
	}

	/**
	 * Takes the columns from a scan of the source's documents when no field tree was picked (the
	 * wizard's column page scans the source when it opens the unit); every field found is ticked.
	 * An SQL column gets the type that fits the field's most frequent type of value other than null,
	 * and the table the collection's name.
	 */
	public void scanFieldsIfMissing(CachedConnectionProvider ccp) throws Exception {
		if (getFields() != null) {
			return;
		}
		if (format == ExportFormat.SQL && sqlOptions.tableName == null) {
			sqlOptions.tableName = getSource().getCollectionName() != null
					? getSource().getCollectionName() : getSource().getDisplayName();
		}
		Function<DocNode, FieldTreeEntry> entryFor = format == ExportFormat.SQL
				? field -> new ColumnItem(new DocNode(field.getName(), field.getType()), new SqlColumnMapping(field.getPath(),
						SqlType.getRecommendedSqlTypeForFieldType(((List<Map.Entry<FieldType, Double>>) SqlColumnMapping.getWeightedTypes(field))
								.stream().map(Map.Entry::getKey).filter(type -> type != FieldType.NULL).findFirst().orElse(field.getType()))))
				: field -> new CsvFieldTreeEntry(field.getName());
		FieldTreeEntry root = null;
		for (Pair<String, DocumentSource> reader : createReaders(ccp, null, false, false)) {
			RootNode[] schema = new RootNode[1];
			Throwable[] failure = new Throwable[1];
			new ScanRunner().setAsync(false).setElementsByIndex(true).run(reader.getSecond(),
					(result, fields, count) -> schema[0] = (RootNode) result, e -> failure[0] = e);
			if (failure[0] != null) {
				throw new Exception("Couldn't scan the fields of " + getSource().getDisplayName(), failure[0]);
			}
			FieldTreeEntry fields = toFieldTree(schema[0], entryFor.apply(new DocNode("", FieldType.DOCUMENT)), entryFor);
			if (root == null) {
				root = fields;
			} else {
				root.mergeFrom(fields);
			}
		}
		if (root == null) {
			root = entryFor.apply(new DocNode("", FieldType.DOCUMENT));
		}
		if (format == ExportFormat.EXCEL) {
			excelOptions.withFields(root);
		} else if (format == ExportFormat.SQL) {
			sqlOptions.fieldTree = root;
		} else {
			csvOptions.fieldTree = root;
		}
	}

	/**
	 * The fields of the node below the entry; the fields of embedded documents and, but for SQL, the
	 * elements of arrays become columns.
	 */
	private static FieldTreeEntry toFieldTree(CollectionNode node, FieldTreeEntry entry,
			Function<DocNode, FieldTreeEntry> entryFor) {
		for (DocNode child : (List<DocNode>) node.getChildren()) {
			FieldTreeEntry childEntry = entryFor.apply(child);
			entry.addChild(childEntry);
			// an SQL column keeps a whole array
			if ((child instanceof DocObject || child instanceof ArrayField && !(childEntry instanceof ColumnItem))
					&& ((CollectionNode) child).getChildCount() > 0) {
				toFieldTree((CollectionNode) child, childEntry, entryFor);
			}
		}
		return entry;
	}

	/** Writes the documents to the target, which the factory opens (a file or the clipboard). */
	public DocumentBase createFileWriter(PathSource target, ExportFactory exportFactory) {
		if (format == ExportFormat.EXCEL) {
			return mask(new ExcelSink(excelOptions,
					exportFactory.resolvePath((FileSource) target.getDescriptor())));
		}
		if (format == ExportFormat.CSV) {
			return mask(new WriterSink(new CsvWriter(csvOptions), exportFactory.createExporter(target.getDescriptor())));
		}
		return mask(new WriterSink(new SqlWriter("Exported from " + getSource().getDisplayName(), sqlOptions),
				exportFactory.createExporter(target.getDescriptor())));
	}
}
