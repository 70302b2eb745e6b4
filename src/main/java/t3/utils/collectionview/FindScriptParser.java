/*
 * Turns a script string into a FindQuery. The script is parsed and walked with ScriptListenerImpl,
 * which collects command ranges and syntax errors. The first range whose root context
 * FindQueryBuilder recognises as a find query is then built into the result.
 */
package t3.utils.collectionview;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeWalker;

import t3.utils.json.JsonParseException2;
import t3.utils.query.FindQuery;
import t3.utils.shell.commands.builders.FindQueryBuilder;
import t3.utils.shell.commands.builders.QueryFactory;
import t3.utils.shell.execution.parser.ShellCommandRange;
import t3.utils.shell.parser.grammar.ScriptParser.RootContext;
import t3.utils.shell.parser.grammar.ScriptContext;
import t3.utils.shell.parser.grammar.ScriptListener;
import t3.utils.shell.parser.grammar.ScriptParser;

public class FindScriptParser {

    public static FindQuery parseScript(String script) throws Exception {

        List<ShellCommandRange> ranges = new ArrayList<>();

        ScriptParser parser = new ScriptParser(script);
        ScriptContext tree = parser.parse();
        ParseTreeWalker walker = ParseTreeWalker.DEFAULT;
        ScriptListener parseListener = new ScriptListenerImpl(script, ranges);
        walker.walk(parseListener, tree.getTree());

        // Any collected error aborts before ranges are inspected, with one exception listing every
        // error message on its own line.
        if (parseListener.getErrors().size() > 0) {
            throw new Exception("Syntax Error:\n" + String.join("\n", parseListener.getErrors()));
        }

        RootContext rootContext = null;
        // Only the first matching range is used; any later find commands in the same script are
        // ignored.
        for (ShellCommandRange range : ranges) {
            RootContext rc = range.getRootContext();
            if (FindQueryBuilder.isFindQuery(rc)) {
                rootContext = rc;
                break;
            }
        }

        if (rootContext != null) {
            return createQuery(rootContext);
        }
        // Also reached when the script contains no commands at all.
        throw new Exception("Script does not contain a valid find query");
    }

    private static FindQuery createQuery(RootContext rootContext) {

        FindQueryBuilder builder = new FindQueryBuilder();

        QueryFactory queryFactory = builder.createFactory(rootContext);

        try {
            return (FindQuery) queryFactory.create();
        } catch (JsonParseException2 e) {
            return null;
        }
    }
}
