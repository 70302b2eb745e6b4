/*
 * Wires the import services to the application: connections come from the ConnectionManager
 * singleton, exports from AppExportFactory and tools from AppPreferences.
 */
package t3.utils.dataio;

import t3.utils.tools.ToolFactory;
import app.utils.connman.ConnectionManager;
import t3.utils.connman.cache.ConnectionSource;
import t3.utils.connman.cache.ManagerConnectionSource;
import t3.utils.preferences.AppPreferences;

public class DefaultImportServices implements ImportServices {

    @Override
    public ConnectionSource getClientSettings() {
        // Each call builds a new ManagerConnectionSource over the same manager.
        return new ManagerConnectionSource(ConnectionManager.getInstance());
    }

    @Override
    public ExportFactory getExportSettings() {
        return new AppExportFactory();
    }

    @Override
    public ToolFactory getToolSettings() {
        return AppPreferences.getToolFactory();
    }

}
