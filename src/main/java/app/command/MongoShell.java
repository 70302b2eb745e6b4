/*
 * Wraps a shell executable located by a ShellLocator, either the legacy mongo shell or mongosh,
 * told apart by its file name. The version comes from the locator's version string, or null is
 * passed so that the version is parsed from the tool's own output, strictly for mongosh and
 * loosely otherwise. Its connection arguments are the TLS flags plus --ipv6 when needed, --norc
 * and --nodb. Options are flattened into separate name and value arguments, and on ARM macOS the
 * command is prefixed with arch -x86_64.
 */
package app.command;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import app.utils.ToolOption;
import app.utils.Platform;
import app.utils.connman.Connection2;
import t3.utils.connman.version.MongoToolVersion;
import t3.utils.exec.ShellLocateException;
import t3.utils.exec.ShellLocator;

public class MongoShell extends MongoTool {
    public static MongoShell fromConnection(Connection2 connection) throws CommandException, ShellLocateException {
        return new MongoShell(connection.getShellLocator());
    }

    public static MongoShell fromTool(ShellLocator tool) throws ShellLocateException {
        return new MongoShell(tool, true);
    }

    protected MongoShell(ShellLocator tool) throws ShellLocateException, CommandException {
        super(tool.resolvePath(), tool.getVersionString());
        this.tool = tool;
    }

    protected MongoShell(ShellLocator tool, boolean parseVersionString) throws ShellLocateException, CommandException {
        // With parseVersionString true, null is passed instead of the locator's version string.
        super(tool.resolvePath(), parseVersionString ? null : tool.getVersionString());
        this.tool = tool;
    }

    private ShellLocator tool;
    public ShellLocator getTool() {return tool;}

    public boolean isMongo() {
        Path execPath = getPath();
        // Path.endsWith compares whole name elements, so this matches only a file named exactly
        // mongo or mongo.exe, not a name ending in those letters.
        return execPath.getFileName().endsWith("mongo") || execPath.endsWith("mongo.exe");
    }

    public boolean isMongosh() {
        Path execPath = getPath();
        return execPath.getFileName().endsWith("mongosh") || execPath.endsWith("mongosh.exe");
    }

    public Boolean isMongoshAutoDetect() {
        // Auto-detect is the version string used when no explicit version was chosen.
        return isMongosh() && "Auto-detect".equals(getVersionString());
    }

    public Boolean hasExplicitVersion() {
        return !"Auto-detect".equals(getVersionString());
    }

    @Override
    protected List convertArgs(List options) {
        return ConnectionArgs.flattenOptions(options);
    }

    @Override
    protected MongoToolVersion parseVersion(String output) {
        if (isMongosh()) {
            // mongosh output is parsed strictly, other shells loosely.
            return MongoToolVersion.parseStrict(output);
        }
        return MongoToolVersion.parseLoose(output);
    }

    @Override
    protected List connectionArgs(Connection2 connection) {
        List args = new ArrayList<>(ConnectionArgs.buildTlsArgs(this, connection));
        if (connection.usesIpv6()) {
            args.add(new ToolOption("--ipv6"));
        }

        // --norc skips the user's startup script and --nodb starts the shell without connecting to
        // a database.
        args.add(new ToolOption("--norc"));
        args.add(new ToolOption("--nodb"));
        return args;
    }

    @Override
    protected ProcessBuilder buildProcessBuilder(List cmdArgs) {
        ArrayList<String> prefixArgs = new ArrayList<>();

        if (Platform.isArmMacOs()) {
            prefixArgs.add("arch -x86_64");
        }

        return super.composeBuilder(prefixArgs, cmdArgs);
    }
}
