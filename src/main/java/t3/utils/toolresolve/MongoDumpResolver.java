/*
 * Supplies ExecutableResolver with the mongodump specifics: getExecutableName gives the name used
 * in the dialog titles and messages built by createSupplier, and resolve builds a DumpTool from
 * the connection and the ToolFactory given at construction.
 */
package t3.utils.toolresolve;

import app.command.DumpTool;
import app.command.ToolFactory;
import app.utils.Tool;
import app.utils.connman.Connection2;
import t3.utils.tools.ToolException;

/**
 * Resolves the mongodump executable.
 */
public class MongoDumpResolver extends ExecutableResolver {

    private final ToolFactory dumpConfig;

    public MongoDumpResolver(ToolFactory dumpConfig) {
        this.dumpConfig = dumpConfig;
    }

    public DumpTool createDumpTool(Connection2 connection) throws ToolException {
        return DumpTool.create(connection, dumpConfig);
    }

    @Override
    public String getExecutableName() {
        return "mongodump";
    }

    @Override
    public Tool resolve(Connection2 connection) throws ToolException {
        return createDumpTool(connection);
    }
}
