package app.command;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.stream.Collectors;

import app.utils.ToolOption;
import app.utils.connman.Connection2;

/**
 * A commandline argument builder for a tool.
 */
public final class ArgsBuilder {
    private final MongoTool tool;
    private final LinkedHashSet<ToolOption> options = new LinkedHashSet<>();
    private final Connection2 connection;

    ArgsBuilder(MongoTool tool, Connection2 connection) {
        this.tool = tool;
        this.connection = connection;
    }

    public ToolProcess build() throws CommandException {
        return tool.startProcess(connection, (List) options.stream().collect(Collectors.toList()));
    }

    private boolean containsOption(ToolOption o) {
        return options.contains(o);
    }

    /**
     * 
     * @param matchNameOnly if true, will only compare the option name, if false, will compare exact name and
     *             argument
     * @return if option with the same name and, if matchNameOnly is false, same values exists
     */
    private boolean hasOption(ToolOption o, boolean matchNameOnly) {
        if (matchNameOnly) {
            return options.stream().map(ToolOption::getName).anyMatch(o.getName()::equals);
        } else {
            return containsOption(o);
        }
    }

    public ArgsBuilder addAll(Collection os) {
        if (os != null) {
            os.forEach(o -> options.add(tool.recreateOption((ToolOption) o)));
        }
        return this;
    }

    public ArgsBuilder addArg(String arg) {
        options.add(new ToolOption(arg));
        return this;
    }

    private boolean hasFlagName(String flag) {
        return tool.supportsOption(flag);
    }
    public boolean hasFlag(OptionName name) {
        return hasFlagName(name.getFlag());
    }
    
    public boolean isSupported(OptionName name) {
        try {
            return hasOption(new ToolOption(name.getFlag()), true);
        } catch (UnsupportedOptionException e) {
            return false;
        }
    }

    @Override
    public String toString() {
        return "Builder: " + options;
    }
}
