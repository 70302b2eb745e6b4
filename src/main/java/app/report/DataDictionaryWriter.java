/*
 * Exports the inherited field entries as a CSV data dictionary on a background thread and reports
 * progress through a text sink. writeAsync posts a status message and starts a named thread that
 * runs writeCsv. It then completes the returned future through SwtUtils.complete, with the file on
 * success or the thrown exception on failure. writeCsv builds the whole text in memory before
 * touching the file, and formatStats supplies the field_type column.
 */
package app.report;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.f.analysis.DocumentField;
import t3.f.analysis.TypedFieldNode;
import t3.f.analysis.SavedAnalysis;
import app.utils.NamedThread;
import t3.utils.widgets.SwtUtils;

public class DataDictionaryWriter extends ExportBase {
	public DataDictionaryWriter(SavedAnalysis results) {
		super(results);
	}

	public CompletableFuture writeAsync(File csv, TextSink feedback) {
		CompletableFuture handle = new CompletableFuture<>();

		// Wraps the caller's sink so the text is applied later on the SWT display thread via
		// asyncExec, whatever thread calls it. Once the future is cancelled, messages are dropped.
		TextSink displaySink = text -> {
			if (handle.isCancelled()) {
				return;
			}
			Display.getDefault().asyncExec(() -> {
				feedback.setText(text);
			});
		};

		displaySink.setText("Generating document body...");
		new NamedThread(() -> {
			try {
				writeCsv(csv);
				SwtUtils.complete(handle, csv);
			} catch (Exception e) {
				Logger.error(e, "Unexpected exception while generating documentation.");
				SwtUtils.complete(handle, e);
			}
		}, "Documentation writer").start();

		return handle;
	}

	private void writeCsv(File csv) {
		StringBuilder data = new StringBuilder();
		String nl = System.lineSeparator();
		data.append("name,global_probability,total_count,kind,field_type,comments" + nl);
		// Entries whose schema field is not a DocumentField are skipped, so the file may hold only
		// the header row. Every cell goes through escapeCsv, which quotes values containing
		// commas, quotes or line breaks.
		for (FieldEntry vo : entries) {
			if (!(vo.schemaField instanceof DocumentField)) {
				continue;
			}
			DocumentField field = (DocumentField) vo.schemaField;
			data.append(StringEscapeUtils.escapeCsv(field.getFullPath()));
			data.append(',');
			data.append(StringEscapeUtils.escapeCsv(String.valueOf(field.getRatio())));
			data.append(',');
			data.append(StringEscapeUtils.escapeCsv(String.valueOf(field.getCount())));
			data.append(',');
			data.append(StringEscapeUtils.escapeCsv((field.isArrayElement() ? "array element" : "field")));
			data.append(',');
			data.append(StringEscapeUtils.escapeCsv(formatStats(field)));
			data.append(',');
			data.append(StringEscapeUtils.escapeCsv(field.getTag()));
			data.append(nl);
		}
		// The old file is removed first, and removed again if writing fails, so a failed export
		// leaves no partial file when the error is rethrown unchecked.
		FileUtils.deleteQuietly(csv);
		try (OutputStream out = new FileOutputStream(csv)) {
			IOUtils.write(data.toString(), out, StandardCharsets.UTF_8);
			out.flush();
		} catch (Exception e) {
			FileUtils.deleteQuietly(csv);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Lists the types of the given field; more than one type is wrapped in brackets.
	 */
	private String formatStats(DocumentField field) {
		// One child gives its bare type name, while no children give [] and children of types A
		// and B give [A,B], which escapeCsv then quotes because of the comma.
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (TypedFieldNode n : field.getChildren()) {
			if (!first) {
				sb.append(',');
			}
			sb.append(n.getType().toString());
			first = false;
		}
		if (field.getChildren().size() == 1) {
			return sb.toString();
		}
		return "[" + sb.toString() + "]";
	}
}
