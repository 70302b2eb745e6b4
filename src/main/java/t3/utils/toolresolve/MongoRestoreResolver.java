/*
 * Restore counterpart of MongoDumpResolver: 'mongorestore' feeds the titles and messages of
 * createSupplier, and each resolve call, including the retry after the configure dialog, goes
 * through RestoreTool.createFromConnection with the stored ToolFactory.
 */
package t3.utils.toolresolve;

import app.command.RestoreTool;
import app.command.ToolFactory;
import app.utils.Tool;
import app.utils.connman.Connection2;
import t3.utils.tools.ToolException;

/**
 * Resolves the mongorestore executable.
 */
public class MongoRestoreResolver extends ExecutableResolver {

    private final ToolFactory restoreConfig;

    public MongoRestoreResolver(ToolFactory restoreConfig) {
        this.restoreConfig = restoreConfig;
    }

    public RestoreTool createRestoreTool(Connection2 connection) throws ToolException {
        return RestoreTool.createFromConnection(connection, restoreConfig);
    }

    @Override
    public String getExecutableName() {
        return "mongorestore";
    }

    @Override
    public Tool resolve(Connection2 connection) throws ToolException {
        return createRestoreTool(connection);
    }
}
