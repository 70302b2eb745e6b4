/*
 * A tool spec that points at a path the user entered. Resolving only checks that the trimmed path
 * names an existing file, and equality adds the path to the base comparison.
 */
package t3.utils.tools;

import com.google.common.base.Strings;

import java.io.File;
import java.util.Objects;

public class UserSpecifiedTool extends ToolSpec {

    protected final String userPath;

    protected UserSpecifiedTool(String toolName, String userPath) {
        super(toolName, ToolSource.USER_SPECIFIED, ToolVersion.AUTO);
        this.userPath = userPath;
    }

    @Override
    public String getExecutablePath() {
        return userPath;
    }

    @Override
    public String resolvePath() throws ToolException {
        String path = Strings.nullToEmpty(userPath).trim();
        // A blank path is rejected before the file system is touched, and the exception carries no
        // detail.
        if (path.isEmpty())
            throw new ToolException(source, "No valid tool executable has been defined.");

        try {
            if (!new File(path).exists())
                throw new ToolException(source, path, "The executable cannot be found.");
            return path;
        } catch (ToolException e){
            throw e;
        } catch (Exception e) {
            throw new ToolException(source, path, "The executable cannot be found: "+e.getMessage(), e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) return false;

        // The cast cannot fail, because super.equals already required both objects to be of the
        // same class.
        UserSpecifiedTool that = (UserSpecifiedTool) o;
        return Objects.equals(userPath, that.userPath);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A null path adds nothing, matching Objects.equals, which treats two null paths as equal.
        result = result + (userPath != null ? 31 * userPath.hashCode() : 0);
        return result;
    }

    @Override
    public String getKindLabel() {
        return "User Specified";
    }
}
