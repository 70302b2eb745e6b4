package t3.utils.export.source;

import app.utils.connman.OpenConnection;
import t3.eldanex.gui.reschema.ScanSettings;
import t3.utils.export.items.ExportItem;
import t3.utils.transfer.docs.source.DocumentImportSession;

/**
 * An export source whose fields the field selection panel can find by scanning its documents.
 */
public interface ScanExportItem extends ExportItem {

	/**
	 * The session that reads the documents to scan, picked and limited as the settings say.
	 */
	DocumentImportSession createScan(OpenConnection connection, ScanSettings settings);
}
