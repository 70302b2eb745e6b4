/*
 * Supplies the connection source, export factory and tool factory an import uses;
 * DefaultImportServices is the application's implementation.
 */
package t3.utils.dataio;

import t3.utils.tools.ToolFactory;
import t3.utils.connman.cache.ConnectionSource;

public interface ImportServices {

	ConnectionSource getClientSettings();

	ExportFactory getExportSettings();

	ToolFactory getToolSettings();

}
