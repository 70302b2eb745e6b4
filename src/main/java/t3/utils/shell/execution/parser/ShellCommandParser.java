package t3.utils.shell.execution.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.antlr.v4.runtime.Token;

import t3.utils.shell.parser.grammar.ScriptParser;
import t3.utils.shell.parser.grammar.ScriptParser.StatementContext;

/**
 * Splits a shell script into its top-level statements.
 */
public class ShellCommandParser {

    /**
     * A helper call of the shell, which is no JavaScript: use test, show collections, it, exit ...
     */
    private static final Pattern HELPER_CALL = Pattern.compile("\\s*(use|show|help|it|exit|quit)(\\s+[^;\\s]+)?\\s*;?\\s*");

    private final List<ShellCommandRange> ranges = new ArrayList<>();

    private ShellCommandParser() {
    }

    /**
     * @param withHelpers whether the shell's helper calls count as statements; without, they
     *                    are left out of the ranges
     */
    public static ShellCommandParser parse(String script, boolean withHelpers) {
        final ShellCommandParser result = new ShellCommandParser();
        final ScriptParser parser = new ScriptParser(script);
        parser.removeErrorListeners();
        for (StatementContext statement : parser.program().statement()) {
            final Token stop = statement.getStop();
            if (stop == null || (!withHelpers && statement.shellCommand() != null)) {
                continue;
            }
            // a statement ended by the end of the script ends with the last token before it
            Token last = stop;
            for (int i = stop.getTokenIndex() - 1; last.getType() == Token.EOF && i >= statement.getStart().getTokenIndex(); i--) {
                if (parser.getTokenStream().get(i).getChannel() == Token.DEFAULT_CHANNEL) {
                    last = parser.getTokenStream().get(i);
                }
            }
            if (last.getType() == Token.EOF) {
                continue;
            }
            result.ranges.add(new ShellCommandRange(statement.getStart().getStartIndex(), last.getStopIndex() + 1, statement.root()));
        }
        return result;
    }

    /**
     * The statements in the order of the script.
     */
    public List getRanges() {
        return ranges;
    }

    public static boolean isHelperCall(String text) {
        return HELPER_CALL.matcher(text).matches();
    }

    /**
     * Several helper calls in a row, each ended by a semicolon but the last: use test; show
     * collections
     */
    public static boolean isHelperChain(String text) {
        final String[] calls = text.split(";");
        if (calls.length < 2) {
            return false;
        }
        for (String call : calls) {
            if (!call.isBlank() && !isHelperCall(call)) {
                return false;
            }
        }
        return true;
    }
}
