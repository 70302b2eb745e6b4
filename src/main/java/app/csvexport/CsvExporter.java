package app.csvexport;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.bson.Document;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.ClipboardUtil;
import t3.utils.format.DocumentFormatter;
import t3.utils.gui.dialogs.DialogUtils;

/**
 * Opens the {@link ExportDialog} on the top-level fields of the documents and writes them as CSV
 * with the choices made there: the ticked fields in their order as columns (with a header row),
 * the delimiter, quote and record separator, to the chosen file or to the clipboard.
 */
public class CsvExporter {

	private static final DocumentFormatter FORMATTER = new DocumentFormatter();

	private CsvExporter() {
	}

	/**
	 * @return whether the documents were exported (false when the dialog was cancelled or the
	 *         file couldn't be written)
	 */
	public static boolean open(Shell shell, List<Document> documents) {
		Set<String> names = new LinkedHashSet<>();
		documents.forEach(document -> names.addAll(document.keySet()));
		ExportDialog dialog = new ExportDialog(shell, ExportField.fromNames(new ArrayList<>(names)));
		if (dialog.open() != Window.OK) {
			return false;
		}
		CopyMode options = dialog.buildOptions();
		try {
			String csv = toCsv(options, documents);
			if (options.toClipboard) {
				ClipboardUtil.copy(csv);
			} else {
				Files.writeString(Paths.get(options.filePath), csv, StandardCharsets.UTF_8);
			}
			return true;
		} catch (IOException e) {
			Logger.error(e, "CSV export failed");
			DialogUtils.showError(shell, "Export differences", e);
			return false;
		}
	}

	/**
	 * A field a document lacks gives an empty cell; a null value gives an empty cell or the text
	 * null, as leaveNullsEmpty says.
	 */
	static String toCsv(CopyMode options, List<Document> documents) throws IOException {
		List<String> fieldNames = options.fieldNames;
		CSVFormat format = CSVFormat.newFormat(options.delimiter)
				.withQuote(options.quoteChar == '\0' ? null : options.quoteChar)
				.withRecordSeparator(options.recordSeparator)
				.withHeader(fieldNames.toArray(new String[0]));
		StringBuilder out = new StringBuilder();
		try (CSVPrinter printer = new CSVPrinter(out, format)) {
			for (Document document : documents) {
				List<String> row = new ArrayList<>();
				for (String name : fieldNames) {
					Object value = document.get(name);
					if (!document.containsKey(name) || (value == null && options.leaveNullsEmpty)) {
						row.add(null);
					} else if (value instanceof String && options.escapeControlChars) {
						row.add(escape((String) value));
					} else {
						row.add(FORMATTER.toDisplayString(value, true));
					}
				}
				printer.printRecord(row);
			}
		}
		return out.toString();
	}

	/**
	 * Writes backslash, newline, carriage return and tab as \\, \n, \r and \t, which the CSV
	 * import's unescape option turns back.
	 */
	private static String escape(String text) {
		return text.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
	}
}
