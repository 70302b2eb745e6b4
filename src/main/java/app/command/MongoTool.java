/*
 * Base class for wrappers around a command-line database tool executable. The constructor checks
 * that the path is an existing, executable, non-directory file. It learns the supported long
 * options by running the file with --help, caching them per path in MongoshOptions, and sets the
 * version from the given string or by running the version flag. Options can then be created only
 * if the help text listed them. Processes are started from subclass-supplied connection arguments
 * followed by caller arguments, converted and quoted into a ProcessBuilder.
 */
package app.command;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import app.utils.Platform;
import app.utils.Tool;
import app.utils.ToolOption;
import app.utils.connman.AuthMechanism;
import app.utils.connman.Connection2;
import t3.utils.connman.version.MongoToolVersion;
import t3.utils.tools.ToolEnvironment;
import t3.utils.tools.ToolVersion;

public abstract class MongoTool implements Tool {

    /**
     * Two help-line styles: --name followed by =, space, comma or end, and /name of at least two
     * word characters followed by colon, space, comma or end. Both capture the name in the option
     * group.
     */
    private static final List<Pattern> optionPatterns = Arrays.asList(
            Pattern.compile("(^|\\s)--(?<option>\\w+)(=|\\s|,|$)"),
            Pattern.compile("(^|\\s)/(?<option>\\w{2,})(:|\\s|,|$)")
    );


    private final String versionString;
    /**
     * Arbitrary per-instance values keyed by name, behind the property methods of Tool.
     */
    protected final Map properties;
    /**
     * Names as written with a leading --, e.g. --host, fixed for the life of the instance.
     */
    private final Set supportedOptions;
    private final Path toolPath;
    private final MongoToolVersion toolVersion;

    protected MongoTool(String path, String versionString) throws CommandException {
        try {
            // Paths.get rejects malformed strings with InvalidPathException, which is wrapped so
            // callers only handle CommandException.
            this.toolPath = Paths.get(path);
        } catch (InvalidPathException e) {
            throw new CommandException(path + " path is invalid: " + e.getMessage(), e);
        }
        if (!Files.exists(this.toolPath)) {
            throw new CommandException("File " + path + " could not be found");
        }
        if (Files.isDirectory(this.toolPath)) {
            throw new CommandException(path + " is a directory, not a file");
        }
        if (!Files.isExecutable(this.toolPath)) {
            throw new CommandException("File " + path + " is not executable");
        }
        this.versionString = versionString;
        this.properties = new HashMap();
        MongoshOptions options = MongoshOptions.getInstance();

        // Help output is parsed once per path and reused by later instances for the same
        // executable.
        if (!options.hasOptions(path)) {
            options.putOptions(path, readSupportedOptions(path));
        }

        this.supportedOptions = (new ImmutableSet.Builder()).addAll(options.getOptions(path)).build();
        // An empty set means help printed nothing that looked like an option, so the file is
        // rejected.
        if (this.supportedOptions.isEmpty()) {
            throw new CommandException("The executable '" + path + "' is invalid (does not support any options).");
        } else {
            // A null or AUTO string makes the constructor detect the version by running the tool;
            // any other string must parse, or construction fails.
            if (versionString != null && !ToolVersion.AUTO.getVersionString().equals(versionString)) {
                this.toolVersion = this.parseVersion(versionString);
                if (this.toolVersion == null) {
                    throw new CommandException("Failed to parse version string " + versionString);
                }

                Logger.debug("Parsed version string {0} as {1}", new Object[]{versionString, this.toolVersion});
            } else {
                this.toolVersion = this.detectVersion();
                Logger.debug("Read version {0}", new Object[]{this.toolVersion});
            }

            // Checked only after toolVersion is set, so an overriding isVersionSupported can read
            // it; the base version accepts everything.
            if (!this.isVersionSupported()) {
                throw new CommandException(String.format("MongoToolVersion %s of %s is not supported", this.toolVersion.toFullString(), path));
            }
        }
    }

    public String getVersionString() {
        return this.versionString;
    }

    /**
     * Tries the lenient parser first, then the strict one. It returns null when neither accepts
     * the text, which lets detectVersion skip lines that are not versions.
     */
    protected MongoToolVersion parseVersion(String line) {
        MongoToolVersion version = MongoToolVersion.parseLoose(line);
        if (version == null) {
            version = MongoToolVersion.parseStrict(line);
        }

        return version;
    }

    @Override
    public boolean supportsOption(String option) {
        return this.supportedOptions.contains(option);
    }

    @Override
    public Set getSupportedOptions() {
        return this.supportedOptions;
    }

    public final ToolProcess startTool(Connection2 connection, ToolOption... options) throws IOException {
        // Dispatches to the possibly overridden startProcess, so CleanupTool adds its host
        // arguments here too; the empty list is only read, never modified.
        return this.startProcess(connection, options.length > 0 ? Arrays.asList(options) : Collections.emptyList());
    }

    public ArgsBuilder createRunner(Connection2 conn) {
        return new ArgsBuilder(this, conn);
    }

    @Override
    public Path getPath() {
        return this.toolPath;
    }

    public MongoToolVersion getToolVersion() {
        return this.toolVersion;
    }

    @Override
    public Object getProperty(String name) {
        return this.properties.get(name);
    }

    @Override
    public Object setProperty(String name, Object value) {
        return this.properties.put(name, value);
    }

    @Override
    public Set getPropertyNames() {
        return this.properties.keySet();
    }

    /**
     * Names must match the help-derived set exactly, including dashes, or
     * UnsupportedOptionException is thrown before any process starts.
     */
    public ToolOption createOption(String name, String val) {
        ToolOption option = new ToolOption(name, val);
        if (!this.supportsOption(name)) {
            throw new UnsupportedOptionException(option, this.toolPath);
        } else {
            return option;
        }
    }

    public ToolOption flagWithValue(OptionName flag, String value) {
        return this.createOption(flag.getFlag(), value);
    }

    public ToolOption flag(OptionName flag) {
        // A null value marks a flag without an argument, the same form detectVersion uses for the
        // version flag.
        return this.flagWithValue(flag, null);
    }

    /**
     * Revalidates an existing option's name against this tool's supported set.
     */
    ToolOption recreateOption(ToolOption existing) {
        return this.createOption(existing.getName(), existing.getValue());
    }

    /**
     * Connection arguments come first, then the caller's. For the AWS auth mechanism, a non-empty
     * session token is passed in the AWS_SESSION_TOKEN environment variable. The process itself is
     * started by the ToolProcess constructor.
     */
    ToolProcess startProcess(Connection2 connection, List args) throws CommandException {
        List allArgs = new ArrayList(this.connectionArgs(connection));
        allArgs.addAll(args);
        ProcessBuilder builder = this.buildProcessBuilder(allArgs);
        String sessionToken = connection.getSessionToken();
        AuthMechanism mechanism = connection.getAuthMechanism();
        if (AuthMechanism.MONGODB_AWS.equals(mechanism) && !Strings.isNullOrEmpty(sessionToken)) {
            builder.environment().put("AWS_SESSION_TOKEN", sessionToken);
        }

        return new ToolProcess(this, builder);
    }

    protected boolean isVersionSupported() throws CommandException {
        return true;
    }

    protected ProcessBuilder buildProcessBuilder(List args) {
        return this.composeBuilder(new ArrayList(), args);
    }

    /**
     * The given command list is extended in place with the tool path, then the converted
     * arguments, so a caller's prefix stays in front.
     */
    protected final ProcessBuilder composeBuilder(List command, List args) {
        command.add(this.toolPath.toString());
        List argsTf = this.convertArgs(args);
        if (Platform.isWindows()) {
            // escape embedded quotes and wrap every argument in quotes
            argsTf = ((List<String>) argsTf).stream().map((str) -> {
                // Backslashes directly before a quote are doubled and the quote is escaped: a"b
                // becomes a\"b, and a\"b becomes a\\\"b, so the Windows argument parser restores
                // the original text.
                return str.replaceAll("((\\\\)*)[\"]", "$1$1\\\\\"");
            }).collect(Collectors.toList()).stream().map((str) -> {
                // Trailing backslashes are doubled so they do not escape the closing quote, e.g.
                // C:\dir\ becomes "C:\dir\\".
                return "\"" + str.replaceAll("(\\\\+)$", "$1$1") + "\"";
            }).collect(Collectors.toList());
        }

        command.addAll(argsTf);
        ProcessBuilder builder = new ProcessBuilder(ImmutableList.copyOf(command));
        // HOME becomes the absolute form of user.home, falling back to .3T resolved against the
        // working directory when the property is absent.
        builder.environment().put("HOME", Paths.get(System.getProperty("user.home", ".3T")).toAbsolutePath().toString());
        applyLibraryPath(builder);
        // stderr is merged into stdout so a single reader of getInputStream sees both.
        builder = builder.redirectErrorStream(true);
        return builder;
    }

    protected abstract List connectionArgs(Connection2 conn);

    protected abstract List convertArgs(List args);

    /**
     * Runs the tool with only the version flag and no connection arguments. It returns the first
     * output line that parses as a version and then force-kills the process. An IOException is
     * logged; in that case, or when output ends without a version, a CommandException is thrown.
     */
    public MongoToolVersion detectVersion() {
        try {
            ToolOption verOption = new ToolOption(OptionName.VERSION.getFlag(), null);
            List extracted = Collections.singletonList(verOption);
            ToolProcess tp = new ToolProcess(this, this.buildProcessBuilder(extracted));
            try (BufferedReader r = new BufferedReader(new InputStreamReader(tp.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while((line = r.readLine()) != null) {
                    MongoToolVersion version;
                    if ((version = this.parseVersion(line)) != null) {
                        tp.destroyForcibly();
                        return version;
                    }
                }
            }
        } catch (IOException e) {
            Logger.error(e, "Unable to find version");
        }

        throw new CommandException("could not detect software version of " + this.toolPath);
    }

    /**
     * While the help command yields no lines, it is retried up to five more times, 100 ms apart.
     * After an interrupt the flag is restored and the loop moves on to the next try. Whatever
     * lines are left get parsed, possibly to an empty set.
     */
    private static Set readSupportedOptions(String toolPath) throws CommandException {
        List lines = runHelpCommand(toolPath);
        int _try = 0;

        for(boolean again = lines.isEmpty(); again && _try < 5; ++_try) {
            try {
                Logger.error("MongoDB Shell help command returned no output. Retrying (" + (_try + 1) + "/5) ...");
                Thread.sleep(100L);
                lines = runHelpCommand(toolPath);
                again = lines.isEmpty();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        return parseOptions(lines);
    }

    /**
     * Runs the executable with --help, stderr merged, and keeps reading until output ends or a
     * line arrives after 10 seconds. It then waits up to 10 more seconds for exit. It throws on
     * timeout, with the collected output as the message on a non-zero exit, or wrapping any
     * exception from starting or reading.
     */
    private static List runHelpCommand(String toolPath) {
        List result = new ArrayList();
        int exitCode = 0;
        boolean finished = false;
        Process process = null;

        try {
            ProcessBuilder builder = new ProcessBuilder(new String[]{toolPath, "--help"});
            builder.redirectErrorStream(true);
            applyLibraryPath(builder);
            process = builder.start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line = "";
                long startTime = System.currentTimeMillis();

                while((line = reader.readLine()) != null && System.currentTimeMillis() - startTime < 10000L) {
                    result.add(line);
                }
            }

            finished = process.waitFor(10000L, TimeUnit.MILLISECONDS);
            if (finished) {
                exitCode = process.exitValue();
            }

            // Reached whether or not the process finished, so a timed-out process is asked to stop
            // before the exception below.
            try {
                process.destroy();
            } catch (Exception e) {
                Logger.warn(e);
            }
        } catch (Exception e) {
            String msg = "Encountered exception whilst attempting to determine supported options of shell executable '" + toolPath + "'.";
            Logger.warn(e, msg);
            if (process != null) {
                process.destroyForcibly();
            }
            throw new CommandException(e);
        }

        if (!finished) {
            throw new CommandException("The executable '" + toolPath + "' took too long to finish");
        } else if (exitCode != 0) {
            throw new CommandException(StringUtils.join(result, '\n'));
        } else {
            return result;
        }
    }

    /**
     * When ToolEnvironment reports a macOS Java library path, it is exported to the child as
     * DYLD_LIBRARY_PATH; otherwise the inherited environment is left as is.
     */
    private static void applyLibraryPath(ProcessBuilder builder) {
        ToolEnvironment.macJavaPath().ifPresent((p) -> {
            builder.environment().put("DYLD_LIBRARY_PATH", p);
        });
    }

    /**
     * Each line adds at most one name with a -- prefix, whichever style matched; e.g. the help
     * line '  /host:<name>' yields --host, and duplicates collapse in the set.
     */
    public static Set parseOptions(List lines) {
        Set options = new HashSet();
        Iterator iterator = lines.iterator();

        while(iterator.hasNext()) {
            String line = (String)iterator.next();
            extractOption(line).ifPresent((name) -> {
                options.add("--" + name);
            });
        }

        return options;
    }

    /**
     * Patterns are tried in order and find() scans the whole line, so only the first hit of the
     * first matching pattern counts; e.g. '--db=<name>  database to use' gives db, and null or
     * empty gives empty.
     */
    public static Optional extractOption(String helpLine) {
        if (Strings.isNullOrEmpty(helpLine)) {
            return Optional.empty();
        } else {
            return optionPatterns.stream().map((pattern) -> {
                return pattern.matcher(helpLine);
            }).filter(Matcher::find).map((m) -> {
                return m.group("option");
            }).findFirst();
        }
    }

    /**
     * Depends on toolVersion, which the constructor always sets before it returns.
     */
    public boolean isVersionAtLeast(int major, int minor, int patch) {
        return this.toolVersion.isAtLeastParts(major, minor, patch);
    }

}
