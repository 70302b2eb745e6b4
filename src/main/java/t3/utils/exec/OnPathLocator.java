/*
 * Finds the shell executable by searching the system path for its name rather than using a
 * configured location, and throws ShellLocateException when the search comes back empty.
 */
package t3.utils.exec;

import app.utils.PathSearch;

public class OnPathLocator extends ShellLocator {

    public OnPathLocator() {
        super(ShellSource.ON_PATH, ShellVersion.AUTO);
    }

    @Override
    public String getConfiguredPath() {
        return "";
    }

    @Override
    public String resolvePath() throws ShellLocateException {
        String path = PathSearch.findOnPath(getName());
        // An empty result means the name was not found anywhere on the path.
        if (path.isEmpty()) {
            throw new ShellLocateException(getSource(), path, "The executable cannot be found.");
        }
        return path;
    }

    @Override
    public String getDescription() {
        return "On Path";
    }
}
