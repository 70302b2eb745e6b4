package t3.utils.shell.commands.builders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.misc.Interval;
import org.bson.BsonDocument;
import org.bson.BsonString;

import app.utils.DocumentUtils;
import t3.utils.json.JsonParseException2;
import t3.utils.query.FindQuery;
import t3.utils.shell.parser.grammar.ScriptParser;
import t3.utils.shell.parser.grammar.ScriptParser.RootContext;

/**
 * Reads a find command of the shell, such as
 * {@code db.getCollection("c").find({a: 1}, {b: 1}).sort({b: -1}).skip(10).limit(5)}, as a
 * FindQuery: the collection, the filter and projection of find(), and the cursor methods chained
 * after it.
 */
public class FindQueryBuilder {

    /** The cursor methods that a find command may chain after find(). */
    private static final Set<String> CURSOR_METHODS = Set.of("sort", "skip", "limit", "collation", "hint",
            "projection", "maxTimeMS", "batchSize", "noCursorTimeout", "allowDiskUse", "pretty");

    /**
     * One call of the command's chain: the method name and its argument expressions.
     */
    private static final class Call {
        final String name;
        final List<ScriptParser.ArgumentContext> arguments;

        Call(String name, List<ScriptParser.ArgumentContext> arguments) {
            this.name = name;
            this.arguments = arguments;
        }
    }

    /**
     * @return whether the command is a find on a collection of db, with only cursor methods after
     *         it
     */
    public static boolean isFindQuery(RootContext root) {
        return root != null && parse(root) != null;
    }

    /**
     * @return a factory of the command's query; it fails on create when the command is no find
     *         command
     */
    public QueryFactory createFactory(RootContext root) {
        return () -> {
            Parsed parsed = parse(root);
            if (parsed == null) {
                throw new JsonParseException2("Not a find command", text(root), 0, null);
            }
            return parsed.toQuery();
        };
    }

    private static final class Parsed {
        final String collection;
        final List<Call> calls;

        Parsed(String collection, List<Call> calls) {
            this.collection = collection;
            this.calls = calls;
        }

        FindQuery toQuery() throws JsonParseException2 {
            FindQuery query = FindQuery.forCollection(null, collection);
            List<ScriptParser.ArgumentContext> find = calls.get(0).arguments;
            String filter = find.isEmpty() ? "{}" : text(find.get(0));
            String projection = find.size() > 1 ? text(find.get(1)) : null;
            for (Call call : calls.subList(1, calls.size())) {
                String argument = call.arguments.isEmpty() ? null : text(call.arguments.get(0));
                switch (call.name) {
                    case "projection":
                        projection = argument;
                        break;
                    case "sort":
                        query.setSortJson(argument);
                        break;
                    case "skip":
                        query.setSkip(Integer.parseInt(argument.trim()));
                        break;
                    case "limit":
                        query.setLimit(Integer.parseInt(argument.trim()));
                        break;
                    case "maxTimeMS":
                        query.setMaxTimeMs(Long.parseLong(argument.trim()));
                        break;
                    case "batchSize":
                        query.setBatchSize(Integer.parseInt(argument.trim()));
                        break;
                    case "noCursorTimeout":
                        query.setNoCursorTimeout(true);
                        break;
                    case "allowDiskUse":
                        query.setAllowDiskUse(argument == null || Boolean.parseBoolean(argument.trim()));
                        break;
                    case "collation":
                        query.setCollation(DocumentUtils.parseCollation(argument));
                        break;
                    case "hint":
                        String hint = argument.trim();
                        query.setHint(hint.startsWith("{") ? BsonDocument.parse(hint)
                                : new BsonString(hint.substring(1, hint.length() - 1)));
                        break;
                    default:
                        // pretty() only changes how the shell prints the documents
                        break;
                }
            }
            query.setFilterAndProjectionJson(filter, projection);
            return query;
        }
    }

    /**
     * @return the collection and the calls of a find command, or null for any other command
     */
    private static Parsed parse(RootContext root) {
        List<Call> calls = new ArrayList<>();
        ScriptParser.ExpressionContext expression = root.expression();
        // Unwind the chain from its last call back to the collection.
        while (expression instanceof ScriptParser.ArgumentsExpressionContext) {
            ScriptParser.ArgumentsExpressionContext call = (ScriptParser.ArgumentsExpressionContext) expression;
            if (!(call.expression() instanceof ScriptParser.MemberDotExpressionContext)) {
                break;
            }
            ScriptParser.MemberDotExpressionContext member = (ScriptParser.MemberDotExpressionContext) call.expression();
            String name = member.identifierName().getText();
            if ("find".equals(name)) {
                String collection = collectionOf(member.expression());
                if (collection == null) {
                    return null;
                }
                calls.add(new Call(name, call.arguments().argument()));
                Collections.reverse(calls);
                return new Parsed(collection, calls);
            }
            if (!CURSOR_METHODS.contains(name)) {
                return null;
            }
            calls.add(new Call(name, call.arguments().argument()));
            expression = member.expression();
        }
        return null;
    }

    /**
     * @return the name of the collection that db.name, db["name"] or db.getCollection("name")
     *         stands for, or null
     */
    private static String collectionOf(ScriptParser.ExpressionContext expression) {
        if (expression instanceof ScriptParser.MemberDotExpressionContext) {
            ScriptParser.MemberDotExpressionContext member = (ScriptParser.MemberDotExpressionContext) expression;
            if (isDb(member.expression())) {
                return member.identifierName().getText();
            }
            // a name with dots, such as db.system.profile
            String parent = collectionOf(member.expression());
            return parent == null ? null : parent + "." + member.identifierName().getText();
        }
        if (expression instanceof ScriptParser.MemberIndexExpressionContext) {
            ScriptParser.MemberIndexExpressionContext index = (ScriptParser.MemberIndexExpressionContext) expression;
            return isDb(index.expression(0)) ? stringOf(index.expression(1)) : null;
        }
        if (expression instanceof ScriptParser.ArgumentsExpressionContext) {
            ScriptParser.ArgumentsExpressionContext call = (ScriptParser.ArgumentsExpressionContext) expression;
            if (call.expression() instanceof ScriptParser.MemberDotExpressionContext) {
                ScriptParser.MemberDotExpressionContext member = (ScriptParser.MemberDotExpressionContext) call.expression();
                List<ScriptParser.ArgumentContext> arguments = call.arguments().argument();
                if (isDb(member.expression()) && "getCollection".equals(member.identifierName().getText())
                        && arguments.size() == 1) {
                    return stringOf(arguments.get(0).expression());
                }
            }
        }
        return null;
    }

    private static boolean isDb(ScriptParser.ExpressionContext expression) {
        return expression instanceof ScriptParser.IdentifierExpressionContext && "db".equals(expression.getText());
    }

    private static String stringOf(ScriptParser.ExpressionContext expression) {
        String text = expression.getText();
        if (expression instanceof ScriptParser.LiteralExpressionContext && text.length() >= 2
                && (text.startsWith("\"") || text.startsWith("'"))) {
            return text.substring(1, text.length() - 1);
        }
        return null;
    }

    /**
     * @return the text of the script that the node covers, with its spaces and comments
     */
    private static String text(ParserRuleContext node) {
        return node.getStart().getInputStream()
                .getText(Interval.of(node.getStart().getStartIndex(), node.getStop().getStopIndex()));
    }
}
