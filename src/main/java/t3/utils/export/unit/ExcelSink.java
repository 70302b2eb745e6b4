/*
 * Writes the exported documents into a POI workbook held in memory. open must run first: it fixes
 * the columns from the options' active fields, creates the workbook and the sheet, and writes the
 * optional header row. Each write adds one row and puts every field it finds by path into that
 * field's column. finish sizes the columns, creates the parent folders and saves the workbook to
 * the path; close releases the workbook.
 */
package t3.utils.export.unit;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.WorkbookUtil;

import app.utils.document.DocNode;
import app.utils.document.RootNode;
import t3.utils.export.columns.FieldTreeEntry;
import t3.utils.export.formatoptions.ExcelOptions;
import t3.utils.format.DocumentFormatter;
import t3.utils.transfer.docs.sink.DocumentBase;
import t3.utils.transfer.docs.sink.ProgressListener;

/**
 * Writes the documents of an Excel export to a workbook: one row per document, one column per
 * ticked field, with the options' header row, alignment and column sizes. The workbook is saved
 * to the file when the export finishes.
 */
class ExcelSink implements DocumentBase {

	private final ExcelOptions options;
	private final Path path;
	private final DocumentFormatter formatter = new DocumentFormatter().compact();
	private List<FieldTreeEntry> columns;
	private Workbook workbook;
	private Sheet sheet;
	private CellStyle style;

	ExcelSink(ExcelOptions options, Path path) {
		this.options = options;
		this.path = path;
	}

	@Override
	public void open() throws Exception {
		columns = options.getActiveFields();
		// .xlsx needs poi-ooxml on the class path; .xls is written by poi itself
		workbook = WorkbookFactory.create(options.getExcelFormat() == ExcelOptions.ExcelFormat.XLSX);
		// A blank title lets POI name the sheet. A given title is made safe first, because sheet
		// names can't hold some characters and are limited to 31 of them.
		sheet = options.getSheetTitle() == null || options.getSheetTitle().isEmpty() ? workbook.createSheet()
				: workbook.createSheet(WorkbookUtil.createSafeSheetName(options.getSheetTitle()));
		style = workbook.createCellStyle();
		style.setAlignment(options.getAlignmentStrategy().getAlignment());
		if (options.isIncludeHeaders()) {
			CellStyle headerStyle = workbook.createCellStyle();
			// The header style copies the body style so both share the chosen alignment, then gets
			// its own bold and italic font.
			headerStyle.cloneStyleFrom(style);
			Font font = workbook.createFont();
			font.setBold(options.getHeadersFont().boldFont());
			font.setItalic(options.getHeadersFont().italicFont());
			headerStyle.setFont(font);
			Row header = sheet.createRow(0);
			for (int i = 0; i < columns.size(); i++) {
				Cell cell = header.createCell(i);
				cell.setCellValue(columns.get(i).getPath());
				cell.setCellStyle(headerStyle);
			}
		}
	}

	/** A number or boolean goes in as such, a string as its text, anything else as JSON text. */
	@Override
	public void write(RootNode document, ProgressListener listener) throws Exception {
		// The next row index is the number of rows written so far. With a header row the first
		// document lands on row 1; without one it lands on row 0.
		Row row = sheet.createRow(sheet.getPhysicalNumberOfRows());
		for (int i = 0; i < columns.size(); i++) {
			DocNode field = document.findByPath(columns.get(i).getPath());
			// Missing fields and null plain values leave the cell empty. Containers go on even
			// with a null value and are written as JSON text.
			if (field == null || field.getValue() == null && !field.isContainer()) {
				continue;
			}
			Cell cell = row.createCell(i);
			cell.setCellStyle(style);
			Object value = field.getValue();
			if (value instanceof Number && !field.isContainer()) {
				// Excel keeps numbers as doubles, so every Number type is converted to one.
				cell.setCellValue(((Number) value).doubleValue());
			} else if (value instanceof Boolean) {
				cell.setCellValue((Boolean) value);
			} else if (value instanceof String) {
				cell.setCellValue((String) value);
			} else {
				cell.setCellValue(formatter.format(field));
			}
		}
	}

	@Override
	public void finish(ProgressListener listener) throws Exception {
		if (options.isAutosize()) {
			for (int i = 0; i < columns.size(); i++) {
				sheet.autoSizeColumn(i);
			}
		}
		// A bare file name has no parent, so no folder is created for it.
		if (path.getParent() != null) {
			Files.createDirectories(path.getParent());
		}
		try (OutputStream out = Files.newOutputStream(path)) {
			workbook.write(out);
		}
	}

	@Override
	public void close() throws Exception {
		// The workbook is null when open never ran or failed before creating it.
		if (workbook != null) {
			workbook.close();
		}
	}

	@Override
	public String getSummary() {
		return "Excel file '" + path.toAbsolutePath() + "'";
	}
}
