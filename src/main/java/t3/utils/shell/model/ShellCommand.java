package t3.utils.shell.model;

/**
 * A script that IntelliShell hands to the shell to run.
 */
public class ShellCommand {

    private final String script;

    public ShellCommand(String script) {
        this.script = script;
    }

    public String getScript() {
        return script;
    }

    @Override
    public String toString() {
        return "ShellCommand{script=" + script + "}";
    }
}
