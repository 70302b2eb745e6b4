package t3.utils.export.unit;

import t3.utils.dataio.ExportFactory;
import t3.utils.export.ExportFormat;
import t3.utils.export.targets.PathSource;
import t3.utils.transfer.docs.sink.DocumentBase;

/**
 * An export unit writing a text format other than JSON (CSV, Excel, SQL) to a file or the
 * clipboard.
 */
public class FileExportUnit extends ExportContext {

	public FileExportUnit(ExportFormat format) {
		super(format);
	}

	/**
	 * Writes the documents to the target, which the factory opens. The writers of these formats
	 * (t3.utils.export.textwriter.CsvWriter, SqlWriter) don't compile yet, so for now this
	 * throws UnsupportedOperationException, which the export reports as its failure.
	 */
	public DocumentBase createFileWriter(PathSource target, ExportFactory exportFactory) {
		throw new UnsupportedOperationException("Export to " + format.getDescriptionTitle() + " is not available yet");
	}
}
