/*
 * Builds DocumentTransfer objects that read documents from a string, a file path or an
 * ImportSource and write them to a collection with the given insertion mode. The target comes from
 * an open connection or from a CachedConnectionProvider. createMaskedPlaceholder also passes
 * documents through a MaskingDocumentWriter and may cap how many are read.
 */
package t3.utils.dataio;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ConfigBuilder;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingConfig;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDocumentWriter;
import app.task.DocumentLoader;
import app.utils.connman.OpenConnection;
import t3.utils.connman.cache.CachedConnectionProvider;
import t3.utils.data.io.source.ImportSourceReader;
import t3.utils.data.io.targets.CollectionRef;
import t3.utils.transfer.DocumentTransfer;
import t3.utils.export.FileSource;
import t3.utils.export.ImportSource;
import t3.utils.export.InsertionMode;
import t3.utils.export.StringExportSource;

public class ImportTaskFactory {

	public static DocumentTransfer createFromString(String data, OpenConnection conn, String dbName, String collName, InsertionMode insertionMode){
		// The string is wrapped as a StringExportSource and read like any other import source.
		return new DocumentTransfer(new ImportSourceReader(new StringExportSource(data)), new CollectionRef(conn, dbName, collName, insertionMode));
	}

	public static DocumentTransfer createFromPath(Path path, OpenConnection conn, String dbName, String collName, InsertionMode insertionMode){
		return new DocumentTransfer(new ImportSourceReader(FileSource.fromPath(path)), new CollectionRef(conn, dbName, collName, insertionMode));
	}

	public static DocumentTransfer createFromPlaceholder(ImportSource src, OpenConnection conn, String dbName, String collName, InsertionMode insertionMode){
		return new DocumentTransfer(new ImportSourceReader(src), new CollectionRef(conn, dbName, collName, insertionMode));
	}

	public static DocumentTransfer createFromPlaceholderConnection(ImportSource src, CachedConnectionProvider connectionInfo, String dbName, String collName, InsertionMode insertionMode){
		return new DocumentTransfer(new ImportSourceReader(src), new CollectionRef(connectionInfo, dbName, collName, insertionMode));
	}

	public static DocumentTransfer createMaskedPlaceholder(ImportSource src, CachedConnectionProvider connectionInfo, String dbName, String collName, InsertionMode insertionMode, MaskingConfig secureConfig){
		// Raw list of masking rules; it stays empty unless masking is available and a config is
		// given.
		List pipes = new ArrayList<>();
		boolean isMaskingEnabled = false;
		// Example: with masking unavailable, pipes stays empty and isMaskingEnabled stays false,
		// so the reader below gets -1.
		if(DocumentLoader.isDataMaskingAvailable() && secureConfig != null){
			pipes = secureConfig.getRules();
			// Masking counts as enabled only when the config's document count is above zero; a
			// config with rules and a count of 0 still gives the reader -1.
			isMaskingEnabled = secureConfig.getDocumentCount() > 0;
		}

		// The collection target is built first so the masking writer can wrap it.
		CollectionRef collectionRef = new CollectionRef(connectionInfo, dbName, collName, insertionMode);

		// The reader gets documentLimit only when masking is active and a limit exists. Otherwise
		// it gets -1.
		ImportSourceReader docSource = new ImportSourceReader(src, isMaskingEnabled && DocumentLoader.isLimitEnabled() ? DocumentLoader.documentLimit : -1);

		// The target is always wrapped in a MaskingDocumentWriter, even when the pipe list is empty.
		MaskingDocumentWriter masking = ConfigBuilder.create(collectionRef, pipes, null).enableFlagTwo().build();
		return new DocumentTransfer(docSource, masking);
	}

}
