package t3.utils.export.csv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;
import org.bson.Document;

import app.utils.document.RootNode;

import t3.utils.export.ExportFieldType;
import t3.utils.export.SourceDescriptor;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.stream.CommandBuilder;

/**
 * Reads a CSV source (file or clipboard) with the CSV options: its header, its rows as strings
 * and its rows as documents. The source is read again from the start on {@link #rewind()}. After
 * a parse error has been set, every line is read as a single column.
 */
public class CsvParser {

    private final SourceDescriptor source;
    private final CsvOptions options;

    private BufferedReader reader;
    private Iterator<CSVRecord> records;
    private List<String> headers;
    private RuntimeException parseError;

    /**
     * Opens the source and reads its header.
     *
     * @throws IOException when the source cannot be read
     */
    public CsvParser(SourceDescriptor source, CsvOptions options) throws IOException {
        this.source = source;
        this.options = options;
        reinitialize();
    }

    public CsvOptions getOptions() {
        return options;
    }

    /**
     * Reads the header again with the current options and positions the parser on the first row.
     */
    public void reinitialize() throws IOException {
        headers = null;
        rewind();
    }

    /**
     * Opens the source again and positions the parser on the first data row.
     */
    public void rewind() throws IOException {
        close();
        reader = new BufferedReader(source.openReader());
        for (int i = 0; i < options.skipFirstLines; i++) {
            if (reader.readLine() == null) {
                break;
            }
        }
        try {
            records = format().parse(reader).iterator();
        } catch (IllegalArgumentException e) {
            // e.g. the same character as delimiter and text qualifier
            close();
            throw new IOException(e.getMessage(), e);
        }
        if (!options.noHeader) {
            List<String> header;
            try {
                header = records.hasNext() ? toList(records.next()) : new ArrayList<>();
            } catch (UncheckedIOException e) {
                // e.g. a directory: the source can't be read
                close();
                throw e.getCause();
            }
            if (headers == null) {
                headers = header;
            }
        } else if (headers == null) {
            headers = new ArrayList<>();
        }
    }

    /**
     * Reopens the source after a failed read.
     */
    public void resetParser() throws IOException {
        rewind();
    }

    private CSVFormat format() {
        CSVFormat.Builder builder = CSVFormat.DEFAULT.builder().setIgnoreEmptyLines(true);
        if (parseError != null) {
            // one column per line: no character splits or quotes the line
            return builder.setDelimiter('\u0000').setQuote(null).build();
        }
        return builder.setDelimiter(options.delimiter).setQuote(options.textQualifier).build();
    }

    private boolean hasNext() {
        try {
            return records.hasNext();
        } catch (UncheckedIOException e) {
            throw new IllegalStateException(e.getCause().getMessage(), e);
        }
    }

    private static List<String> toList(CSVRecord record) {
        List<String> values = new ArrayList<>(record.size());
        record.forEach(values::add);
        return values;
    }

    /**
     * The field names of the source: the header line, or Field_0, Field_1 ... as many as the first
     * row has fields when there is no header line.
     */
    public List<String> getHeaders() {
        return headers;
    }

    /**
     * Reads up to limit data rows from the current position.
     */
    public List<List> readRows(int limit) throws IOException {
        List<List> rows = new ArrayList<>();
        while (rows.size() < limit && hasNext()) {
            List<String> row = toList(records.next());
            if (options.noHeader && headers.isEmpty()) {
                for (int i = 0; i < row.size(); i++) {
                    headers.add("Field_" + i);
                }
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * Reads up to rowLimit rows and makes documents of them, at most documentLimit; rows that make
     * an empty document are left out.
     */
    public List<RootNode> readDocuments(int rowLimit, int documentLimit) {
        List<RootNode> documents = new ArrayList<>();
        List<List> rows;
        try {
            rows = readRows(rowLimit);
        } catch (IOException | RuntimeException e) {
            throw e instanceof RuntimeException ? (RuntimeException) e : new UncheckedIOException((IOException) e);
        }
        for (List row : rows) {
            if (documents.size() >= documentLimit) {
                break;
            }
            Document document = toDocument(row);
            if (!document.isEmpty()) {
                documents.add(CommandBuilder.fromDocument(document));
            }
        }
        return documents;
    }

    /**
     * One row as a document: the fields not ignored and not without a header, under their target
     * names, each converted to its field type; dots in names make embedded documents (and numeric
     * parts arrays) unless the options switch that off.
     */
    Document toDocument(List row) {
        Document document = new Document();
        for (int i = 0; i < row.size() && i < headers.size(); i++) {
            if (flag(options.ignoredFields, i) || flag(options.emptyHeaderFields, i)) {
                continue;
            }
            String name = headers.get(i);
            if (options.targetFieldNames != null && i < options.targetFieldNames.size()
                    && options.targetFieldNames.get(i) != null && !options.targetFieldNames.get(i).toString().isEmpty()) {
                name = options.targetFieldNames.get(i).toString();
            }
            if (name.isEmpty()) {
                continue;
            }
            String text = trim((String) row.get(i));
            Object value;
            if (text.isEmpty()) {
                if (options.emptyFieldMode == CsvOptions.EmptyFieldMode.EXCLUDE) {
                    continue;
                }
                value = options.emptyFieldMode == CsvOptions.EmptyFieldMode.MAKE_NULL ? null : "";
            } else {
                ExportFieldType type = options.fieldTypes != null && i < options.fieldTypes.length
                        && options.fieldTypes[i] != null ? options.fieldTypes[i] : ExportFieldType.STRING;
                if (options.unescapeControlCharacters && type == ExportFieldType.STRING) {
                    text = unescape(text);
                }
                value = CsvTypeDetector.convert(type, text);
                if (value == null) {
                    value = text;
                }
            }
            if (options.doNotInferStructure) {
                document.put(name.replace('.', '_'), value);
            } else {
                putPath(document, name.split("\\."), value);
            }
        }
        if (!options.doNotInferStructure && !options.doNotDetectArrays) {
            document.replaceAll((key, value) -> toArrays(value));
        }
        return document;
    }

    private static boolean flag(Boolean[] flags, int i) {
        return flags != null && i < flags.length && Boolean.TRUE.equals(flags[i]);
    }

    private String trim(String text) {
        if (text == null) {
            return "";
        }
        int start = 0;
        int end = text.length();
        if (options.trimLeading) {
            while (start < end && Character.isWhitespace(text.charAt(start))) {
                start++;
            }
        }
        if (options.trimTrailing) {
            while (end > start && Character.isWhitespace(text.charAt(end - 1))) {
                end--;
            }
        }
        return text.substring(start, end);
    }

    /**
     * Turns \n, \r, \t, \\ and a backslash before the delimiter back into the characters.
     */
    private String unescape(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                char next = text.charAt(++i);
                switch (next) {
                    case 'n':
                        sb.append('\n');
                        break;
                    case 'r':
                        sb.append('\r');
                        break;
                    case 't':
                        sb.append('\t');
                        break;
                    default:
                        if (next != '\\' && next != options.delimiter) {
                            sb.append('\\');
                        }
                        sb.append(next);
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static void putPath(Document document, String[] path, Object value) {
        Map<String, Object> current = document;
        for (int i = 0; i < path.length - 1; i++) {
            Object child = current.get(path[i]);
            if (!(child instanceof Map)) {
                child = new Document();
                current.put(path[i], child);
            }
            current = (Map<String, Object>) child;
        }
        current.put(path[path.length - 1], value);
    }

    /**
     * Embedded documents whose keys are 0, 1, 2 ... in order become arrays.
     */
    private static Object toArrays(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> map = (Map<String, Object>) value;
        Map<String, Object> converted = new LinkedHashMap<>();
        boolean indexed = !map.isEmpty();
        int index = 0;
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            indexed &= entry.getKey().equals(String.valueOf(index++));
            converted.put(entry.getKey(), toArrays(entry.getValue()));
        }
        if (indexed) {
            return new ArrayList<>(converted.values());
        }
        Document document = new Document();
        document.putAll(converted);
        return document;
    }

    /**
     * Whether reading failed with the options, so that every line is read as one column.
     */
    public boolean hasParseError() {
        return parseError != null;
    }

    public void setParseError(RuntimeException error) throws IOException {
        this.parseError = error;
        rewind();
    }

    public String getParseErrorMessage() {
        return parseError == null ? null : String.valueOf(parseError.getMessage());
    }

    public void close() {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                // the source is read again on the next rewind
            }
            reader = null;
        }
    }
}
