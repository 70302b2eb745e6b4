package t3.utils.collectionview;

import java.util.List;

import org.antlr.v4.runtime.Token;

import t3.utils.shell.execution.parser.ShellCommandRange;
import t3.utils.shell.parser.grammar.ScriptBaseListener;
import t3.utils.shell.parser.grammar.ScriptParser;

/**
 * Collects the commands of a script while its tree is walked: one range for each top-level
 * statement that is a command (an expression such as db.c.find({})), and the syntax errors.
 */
class ScriptListenerImpl extends ScriptBaseListener {

    final String script;
    final List<ShellCommandRange> ranges;

    ScriptListenerImpl(String script, List<ShellCommandRange> ranges) {
        this.script = script;
        this.ranges = ranges;
    }

    @Override
    public void exitStatement(ScriptParser.StatementContext ctx) {
        // Statements inside blocks or functions are not commands of the script.
        if (!(ctx.getParent() instanceof ScriptParser.ProgramContext) || ctx.root() == null || ctx.getStop() == null) {
            return;
        }
        Token stop = ctx.getStop();
        int end = stop.getType() == Token.EOF ? script.length() : Math.min(script.length(), stop.getStopIndex() + 1);
        ranges.add(new ShellCommandRange(ctx.getStart().getStartIndex(), end, ctx.root()));
    }
}
