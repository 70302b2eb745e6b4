package t3.utils.shell.execution.parser;

import t3.utils.shell.parser.grammar.ScriptParser.RootContext;

/**
 * Where one statement of a shell script stands: from start (inclusive) to end (exclusive) in the
 * script's text, with its command when the statement is one.
 */
public class ShellCommandRange {
    private final int start;
    private final int end;
    private final RootContext rootContext;

    public ShellCommandRange(int start, int end, RootContext rootContext) {
        this.start = start;
        this.end = end;
        this.rootContext = rootContext;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    /**
     * Null for a statement that is not a command, such as a declaration or a helper call.
     */
    public RootContext getRootContext() {
        return rootContext;
    }
}
