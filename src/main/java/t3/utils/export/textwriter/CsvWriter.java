/*
 * Turns each document into one CSV row whose columns are the checked leaves of the selected field
 * tree, or of the full tree when none is selected. start builds the format from the options and
 * opens a CSVPrinter over the output, which writes the header of column paths when one is
 * requested. writeDocument looks up each column path in the document and prints the row, and close
 * closes the printer. Fields found to hold nested values are remembered, so getWarning can tell
 * the user the output contains JSON text.
 */
package t3.utils.export.textwriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.pmw.tinylog.Logger;

import app.utils.document.FieldType;
import app.utils.document.DocNode;
import app.utils.document.RootNode;
import t3.utils.export.columns.FieldTreeEntry;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.format.DocumentFormatter;

public final class CsvWriter implements ExportWriter {

    private final CsvOptions options;
    private final Set<String> embeddedDocFields = new LinkedHashSet<>();
    private final DocumentFormatter formatter = new DocumentFormatter();
    /**
     * Stays null until start succeeds, and close checks for that so it can run even if start never
     * happened.
     */
    private CSVPrinter printer = null;

    public CsvWriter(CsvOptions options) {
        this.options = options;
    }

    @Override
    public void start(Appendable appendable) throws IOException {
        // buildFormat catches its own errors, so a rejected option falls back to a format and does
        // not abort start.
        CSVFormat format = this.buildFormat();
        try {
            this.printer = new CSVPrinter(appendable, format);
        } catch (IOException e) {
            throw new IOException("Couldn't write CSV header", e);
        }
    }

    /**
     * The selected tree takes priority. With neither tree set, the list is empty, which gives rows
     * and a header with no cells.
     */
    private List<FieldTreeEntry> getColumns() {
        List<FieldTreeEntry> entries = new ArrayList<>();
        if (this.options.selectedFieldTree != null) {
            entries = this.options.selectedFieldTree.getCheckedLeaves();
        } else if (this.options.fieldTree != null) {
            entries = this.options.fieldTree.getCheckedLeaves();
        }
        return entries;
    }

    @Override
    public void writeDocument(RootNode doc) throws IOException {
        // The columns are read on each call in the same order getHeaderNames uses, so the cells
        // line up with the header.
        List<FieldTreeEntry> columns = this.getColumns();
        Object[] rowValues = new Object[columns.size()];
        for (int i = 0; i < columns.size(); i++) {
            final String path = columns.get(i).getPath();
            final DocNode element = doc.findByPath(path);
            // A path missing from the document always gives an empty cell. A field that exists but
            // holds null prints the text null unless emptyForNull is set.
            if (element == null) {
                rowValues[i] = null;
            } else {
                if (element.getValue() == null) {
                    if (this.options.emptyForNull) {
                        rowValues[i] = null;
                    } else {
                        rowValues[i] = "null";
                    }
                } else if (this.options.rawStrings && (element.getType() == FieldType.STRING || element.getType() == FieldType.SYMBOL)) {
                    rowValues[i] = this.formatter.toDisplayString(element.getValue(), true);
                } else {
                    rowValues[i] = this.formatter.compact().format(element);
                }
                // The LinkedHashSet drops duplicates and keeps the order of first discovery, so
                // each nested field is named once in the warning.
                if (element.getType() == FieldType.OBJECT
                        || element.getType() == FieldType.ARRAY
                        || element.getType() == FieldType.DOCUMENT
                        || element.getType() == FieldType.CODE_WITH_SCOPE) {

                    this.embeddedDocFields.add(path);
                }
            }
        }

        this.printer.printRecord(rowValues);
    }

    private String[] getHeaderNames() {
        List<FieldTreeEntry> columns = this.getColumns();
        String[] strings = new String[columns.size()];
        for (int i = 0; i < columns.size(); i++) {
            strings[i] = columns.get(i).getPath();
        }
        return strings;
    }

    private CSVFormat buildFormat() {
        // If an option is rejected, the error is logged and the settings after it are skipped. The
        // last format that was accepted is used. The chosen preset gives the rest, as its escape.
        CSVFormat format = CSVFormat.EXCEL;
        try {
            // "Custom" keeps EXCEL as the base. Any other name is looked up among the CSVFormat
            // predefined formats, and an unknown name throws, which leaves the EXCEL default in
            // place.
            format = "Custom".equals(this.options.formatPreset) ? format : CSVFormat.valueOf(this.options.formatPreset);
            // Unix endings give '\n' after each record; otherwise '\r\n' is used, the line break
            // of the CSV standard.
            format = format.withRecordSeparator(this.options.unixLineEndings ? "\n" : "\r\n");
            format = format.withDelimiter(this.options.delimiter);
            format = format.withQuote(this.options.quoteChar);
            if (this.options.includeHeader) {
                // The header cells are the column paths, in the same order writeDocument reads
                // values in.
                format = format.withHeader(this.getHeaderNames());
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return format;
    }

    @Override
    public void close() throws IOException {
        if (this.printer != null) {
            this.printer.close();
        }
    }

    @Override
    public String getWarning() {
        // Returns null when no nested field was seen; otherwise the message lists the fields
        // comma-separated after a blank line.
        if (!this.embeddedDocFields.isEmpty()) {
            return "The CSV output contains JSON text because the following fields\n"
                    + "were found to contain embedded documents:\n\n"
                    + String.join(", ", this.embeddedDocFields);
        }
        return null;
    }

    @Override
    public String getDisplayString() {
        return "CSV writer";
    }

}
