/*
 * A tool spec whose executable is found by searching the PATH when it is resolved; it always
 * carries the AUTO version.
 */
package t3.utils.tools;

import app.utils.PathSearch;

public class OnPathTool extends ToolSpec {

    public OnPathTool(String toolName) {
        super(toolName, ToolSource.ON_PATH, ToolVersion.AUTO);
    }

    @Override
    public String getExecutablePath() {
        // Resolved from PATH, so there is no explicit path
        return "";
    }

    @Override
    public String resolvePath() throws ToolException {
        String path = PathSearch.findOnPath(toolName);
        // An empty search result means not found; the exception then carries an empty detail.
        if (path.isEmpty())
            throw new ToolException(getSource(), path, "The executable cannot be found.");
        return path;
    }

    @Override
    public String getKindLabel() {
        return "On Path";
    }
}
