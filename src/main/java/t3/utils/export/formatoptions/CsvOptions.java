package t3.utils.export.formatoptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import t3.utils.export.ExportFieldType;
import t3.utils.export.columns.FieldTreeEntry;

/**
 * How a CSV source is read for import: the delimiter and text qualifier, lines to skip, whether the
 * first line is a header, how empty and padded values are treated, and per column the target
 * name, the type and whether it is ignored. The import tab edits the fields directly; import units
 * store them with toMap.
 */
public class CsvOptions {

    /**
     * What an empty CSV value becomes in the document.
     */
    public enum EmptyFieldMode {
        MAKE_NULL,
        MAKE_EMPTY_STRING,
        EXCLUDE
    }

    public char delimiter = Delimiter.COMMA.getDelimiter();
    public Character textQualifier = '"';
    public int skipFirstLines = 0;
    public boolean noHeader = false;
    public boolean doNotInferStructure = false;
    public boolean doNotDetectArrays = false;
    public boolean unescapeControlCharacters = false;
    public boolean trimLeading = false;
    public boolean trimTrailing = false;
    public EmptyFieldMode emptyFieldMode = EmptyFieldMode.MAKE_EMPTY_STRING;

    /** Column names read from the source; null until the source is parsed. */
    public List<String> headers;
    /** Target field name per column; null means the names still have to be taken from the source. */
    public List targetFieldNames;
    public Boolean[] ignoredFields;
    public Boolean[] emptyHeaderFields;
    public ExportFieldType[] fieldTypes;

    /*
     * How a CSV export writes: the quote character (the delimiter is shared with the import), the
     * header row, line endings, how nulls and strings are written, and the columns: the fields
     * ticked in the field tree; the tree the user picked takes precedence over the scanned one.
     */
    public Character quoteChar = '"';
    public boolean includeHeader = true;
    public boolean unixLineEndings = false;
    public boolean emptyForNull = false;
    public boolean rawStrings = true;
    /**
     * The CSV format (a name of CSVFormat.Predefined) the export tab's choices started from; "Custom"
     * once the delimiter or the line endings were set apart from it.
     */
    public String formatPreset = "Excel";
    public FieldTreeEntry selectedFieldTree;
    public FieldTreeEntry fieldTree;

    public Map toMap() {
        Map map = new HashMap();
        map.put("delimiter", String.valueOf(delimiter));
        if (textQualifier != null)
            map.put("textQualifier", String.valueOf(textQualifier));
        map.put("skipFirstLines", skipFirstLines);
        map.put("noHeader", noHeader);
        map.put("doNotInferStructure", doNotInferStructure);
        map.put("doNotDetectArrays", doNotDetectArrays);
        map.put("unescapeControlCharacters", unescapeControlCharacters);
        map.put("trimLeading", trimLeading);
        map.put("trimTrailing", trimTrailing);
        map.put("emptyFieldMode", emptyFieldMode.name());
        if (headers != null)
            map.put("headers", new ArrayList(headers));
        if (targetFieldNames != null)
            map.put("targetFieldNames", new ArrayList(targetFieldNames));
        if (ignoredFields != null)
            map.put("ignoredFields", new ArrayList(Arrays.asList(ignoredFields)));
        if (emptyHeaderFields != null)
            map.put("emptyHeaderFields", new ArrayList(Arrays.asList(emptyHeaderFields)));
        if (fieldTypes != null) {
            List names = new ArrayList();
            for (ExportFieldType type : fieldTypes)
                names.add(type.name());
            map.put("fieldTypes", names);
        }
        if (quoteChar != null)
            map.put("quoteChar", String.valueOf(quoteChar));
        map.put("includeHeader", includeHeader);
        map.put("unixLineEndings", unixLineEndings);
        map.put("emptyForNull", emptyForNull);
        map.put("rawStrings", rawStrings);
        map.put("formatPreset", formatPreset);
        if (selectedFieldTree != null)
            map.put("selectedFieldTree", selectedFieldTree.toMap());
        if (fieldTree != null)
            map.put("fieldTree", fieldTree.toMap());
        return map;
    }

    /**
     * A null map gives null. Missing entries keep their defaults.
     */
    public static CsvOptions fromMap(Map map) {
        if (map == null)
            return null;
        CsvOptions options = new CsvOptions();
        String delimiter = (String) map.get("delimiter");
        if (delimiter != null && !delimiter.isEmpty())
            options.delimiter = delimiter.charAt(0);
        String qualifier = (String) map.get("textQualifier");
        options.textQualifier = qualifier == null || qualifier.isEmpty() ? null : qualifier.charAt(0);
        if (map.get("skipFirstLines") != null)
            options.skipFirstLines = ((Number) map.get("skipFirstLines")).intValue();
        options.noHeader = Boolean.TRUE.equals(map.get("noHeader"));
        options.doNotInferStructure = Boolean.TRUE.equals(map.get("doNotInferStructure"));
        options.doNotDetectArrays = Boolean.TRUE.equals(map.get("doNotDetectArrays"));
        options.unescapeControlCharacters = Boolean.TRUE.equals(map.get("unescapeControlCharacters"));
        options.trimLeading = Boolean.TRUE.equals(map.get("trimLeading"));
        options.trimTrailing = Boolean.TRUE.equals(map.get("trimTrailing"));
        if (map.get("emptyFieldMode") != null)
            options.emptyFieldMode = EmptyFieldMode.valueOf((String) map.get("emptyFieldMode"));
        if (map.get("headers") != null)
            options.headers = new ArrayList((List) map.get("headers"));
        if (map.get("targetFieldNames") != null)
            options.targetFieldNames = new ArrayList((List) map.get("targetFieldNames"));
        if (map.get("ignoredFields") != null)
            options.ignoredFields = (Boolean[]) ((List) map.get("ignoredFields")).toArray(new Boolean[0]);
        if (map.get("emptyHeaderFields") != null)
            options.emptyHeaderFields = (Boolean[]) ((List) map.get("emptyHeaderFields")).toArray(new Boolean[0]);
        if (map.get("fieldTypes") != null) {
            List names = (List) map.get("fieldTypes");
            options.fieldTypes = new ExportFieldType[names.size()];
            for (int i = 0; i < names.size(); i++)
                options.fieldTypes[i] = ExportFieldType.valueOf((String) names.get(i));
        }
        if (map.containsKey("includeHeader")) {
            String quote = (String) map.get("quoteChar");
            options.quoteChar = quote == null || quote.isEmpty() ? null : quote.charAt(0);
            options.includeHeader = Boolean.TRUE.equals(map.get("includeHeader"));
            options.unixLineEndings = Boolean.TRUE.equals(map.get("unixLineEndings"));
            options.emptyForNull = Boolean.TRUE.equals(map.get("emptyForNull"));
            options.rawStrings = Boolean.TRUE.equals(map.get("rawStrings"));
            if (map.get("formatPreset") != null)
                options.formatPreset = (String) map.get("formatPreset");
        }
        options.selectedFieldTree = FieldTreeEntry.fromMap((Map) map.get("selectedFieldTree"));
        options.fieldTree = FieldTreeEntry.fromMap((Map) map.get("fieldTree"));
        return options;
    }

    /**
     * One option per line, for the task description.
     */
    public String getSummary() {
        StringBuilder summary = new StringBuilder();
        summary.append("\nDelimiter: ").append(delimiter == '\t' ? "\\t" : String.valueOf(delimiter));
        summary.append("\nText qualifier: ").append(textQualifier == null ? "none" : String.valueOf(textQualifier));
        summary.append("\nSkip first lines: ").append(skipFirstLines);
        summary.append("\nFirst line is header: ").append(!noHeader);
        summary.append("\nEmpty fields: ").append(emptyFieldMode);
        summary.append("\nTrim leading spaces: ").append(trimLeading);
        summary.append("\nTrim trailing spaces: ").append(trimTrailing);
        return summary.toString();
    }
}
