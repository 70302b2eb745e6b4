package t3.utils.export.unit;

import java.nio.file.Path;

import t3.utils.export.ExportFormat;
import t3.utils.export.destination.FileDestination;
import t3.utils.export.formatoptions.JsonOptions;
import t3.utils.export.textwriter.JsonWriter;
import t3.utils.transfer.docs.sink.DocumentBase;

/**
 * An export unit writing JSON files, in one of the JSON formats.
 */
public class JsonExportUnit extends ExportContext {

	private JsonOptions jsonOptions;

	public JsonExportUnit(ExportFormat format) {
		super(format);
		this.jsonOptions = new JsonOptions(format);
	}

	public JsonOptions getJsonOptions() {
		return jsonOptions;
	}

	public void setJsonOptions(JsonOptions jsonOptions) {
		this.jsonOptions = jsonOptions;
	}

	/**
	 * Writes the documents in another of the JSON formats; the options keep their other choices.
	 */
	public void setFormat(ExportFormat format) {
		this.format = format;
		JsonOptions options = new JsonOptions(format);
		options.commaBetweenDocuments = jsonOptions.commaBetweenDocuments;
		options.exportAsArray = jsonOptions.exportAsArray;
		setJsonOptions(options);
	}

	/** Writes the documents to the file at the path. */
	public DocumentBase createJsonWriter(Path path) {
		return mask(new WriterSink(new JsonWriter(jsonOptions), new FileDestination(path)));
	}
}
