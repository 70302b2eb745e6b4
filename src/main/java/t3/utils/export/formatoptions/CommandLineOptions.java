/*
 * Keeps an ordered list of command-line options and answers queries by exact flag name, such as
 * whether --db or --collection is present and the value of the first match. Options given to the
 * constructor are rebuilt one by one, the add methods append in place, and reads return fresh
 * lists in the same order. toMap and fromMap store and restore the list under an "options" key
 * beside a fixed version.
 */
package t3.utils.export.formatoptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import app.command.OptionName;
import app.utils.CommandLineOption;
import app.utils.ToolOption;

public class CommandLineOptions {
    protected final List<CommandLineOption> options = new ArrayList<>();

    /**
     * A null collection leaves the list empty.
     */
    public CommandLineOptions(Collection<CommandLineOption> options) {
        if(options == null) {
            return;
        }
        for(CommandLineOption option : options) {
            this.options.add(new CommandLineOption(option));
        }
    }

    public CommandLineOptions() {
        this(new ArrayList<>());
    }

    /**
     * The list is new, so changing it leaves this object alone, but its elements are the stored
     * options.
     */
    public List<CommandLineOption> getOptions(){
        return new ArrayList<>(options);
    }
    /**
     * The options as arguments of the tool's command line, in their order.
     */
    public List<ToolOption> getArguments() {
        List<ToolOption> arguments = new ArrayList<>();
        options.forEach(o -> arguments.add(new ToolOption(o.getName(), o.getValue())));
        return arguments;
    }
    public void addOptions(Collection<CommandLineOption> moreOptions) {
        options.addAll(moreOptions);
    }
    public void addOption(CommandLineOption option) { options.add(option);}
    public void removeOption(CommandLineOption option) { options.remove(option);}

    public boolean isArchive() {
        return hasFlag("--archive");
    }

    public boolean isCollection() {
        return hasFlag("--collection");
    }

    /**
     * True for --db with --archive, false once --collection is also present.
     */
    public boolean isDbOnly() {
        return hasFlag("--db") && !isCollection();
    }
    
    public boolean isWithoutDb() {
        return !hasFlag("--db");
    }
    
    public String getCollection() {
        return getOptionValue("--collection").orElse(null);
    }
    public String getDb() {
        return getOptionValue("--db").orElse(null);
    }
    public boolean isStopOnError() {
        return hasFlag("--stopOnError");
    }

    protected boolean hasFlag(String f) {
        return options.stream().map(CommandLineOption::getName).anyMatch(f::equals);
    }
    private Optional<String> getOptionValue(String name) {
        return findOption(name).map(CommandLineOption::getValue);
    }
    /**
     * When a name occurs more than once the first in list order wins; a null name throws
     * NullPointerException when the list is not empty.
     */
    public Optional<CommandLineOption> findOption(String name) {
        return options.stream().filter(o -> name.equals(o.getName())).findFirst();
    }
    public Optional<CommandLineOption> findOption(OptionName name) {
        return findOption(name.getFlag());
    }

    @Override
    public boolean equals(Object o) {
        // Order-sensitive: the same options in another order are not equal.
        if(o instanceof CommandLineOptions) {
            return Objects.equals(options, ((CommandLineOptions) o).options);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(options);
    }
    public Map toMap() {
        Map map = new HashMap();
        map.put("version", "1.0");
        // Puts the live list, so later changes to this object show through the returned map.
        map.put("options", options);
        return map;
    }

    public static CommandLineOptions fromMap(Map map) {
        return new CommandLineOptions((List<CommandLineOption>) map.get("options"));
    }
}
