package t3.eldanex.gui.aggregation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.misc.Interval;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.bson.Document;

import app.utils.ScriptOperation;
import t3.utils.shell.json.writer.CodeGenerators;
import t3.utils.shell.parser.grammar.ScriptBaseListener;
import t3.utils.shell.parser.grammar.ScriptParser;
import t3.utils.shell.parser.grammar.ScriptParser.VariableContext;

/**
 * Reads the aggregations of a mongo shell script while its tree is walked. Each top-level command
 * {@code db.getCollection("c").aggregate([...], {...})} (or {@code db.c.aggregate(...)}) becomes a
 * pipeline of the {@link AggregationScript}; what can't be read as one is reported to it as an
 * error. The last variable declared with a value is kept as the root, which the script reads as a
 * bare pipeline when it has no aggregate command.
 */
class ScriptListener extends ScriptBaseListener {

    final AggregationScript script;
    private VariableContext root;

    ScriptListener(AggregationScript script) {
        this.script = script;
    }

    public VariableContext getRoot() {
        return root;
    }

    @Override
    public void exitVariable(ScriptParser.VariableContext ctx) {
        if (ctx.expression() != null) {
            root = ctx;
        }
    }

    @Override
    public void exitRoot(ScriptParser.RootContext ctx) {
        if (!(ctx.getParent() instanceof ScriptParser.StatementContext)
                || !(ctx.getParent().getParent() instanceof ScriptParser.ProgramContext)
                || !(ctx.expression() instanceof ScriptParser.ArgumentsExpressionContext)) {
            return;
        }
        ScriptParser.ArgumentsExpressionContext call = (ScriptParser.ArgumentsExpressionContext) ctx.expression();
        if (!(call.expression() instanceof ScriptParser.MemberDotExpressionContext)) {
            return;
        }
        ScriptParser.MemberDotExpressionContext method = (ScriptParser.MemberDotExpressionContext) call.expression();
        if (!"aggregate".equals(method.identifierName().getText())) {
            return;
        }
        try {
            String target = collectionOf(method.expression());
            List<ScriptParser.ArgumentContext> arguments = call.arguments().argument();
            if (arguments.isEmpty()) {
                throw new ScriptException("The aggregation of " + target + " has no pipeline");
            }
            List<ScriptOperation> operations = stagesOf(arguments.get(0).expression());
            Map options = new LinkedHashMap();
            if (arguments.size() > 1) {
                options.putAll(Document.parse(textOf(arguments.get(1).expression())));
            }
            addDisabledStages(operations, options);
            script.addPipeline(target, operations, options);
        } catch (ScriptException e) {
            script.addError(e);
        } catch (RuntimeException e) {
            script.addError(new ScriptException("Invalid aggregation options: " + e.getMessage()));
        }
    }

    /**
     * The stages of a variable's value, which must be an array of stages.
     */
    public List<ScriptOperation> extractPipeline(VariableContext variable) throws ScriptException {
        return stagesOf(variable.expression());
    }

    /** Each element of the array must be a stage: an object with one operator and its body. */
    private List<ScriptOperation> stagesOf(ScriptParser.ExpressionContext expression) throws ScriptException {
        if (!(expression instanceof ScriptParser.ArrayLiteralExpressionContext)) {
            throw new ScriptException("The pipeline must be an array of stages: " + textOf(expression));
        }
        List<ScriptOperation> operations = new ArrayList<>();
        for (ScriptParser.ArrayElementContext element
                : ((ScriptParser.ArrayLiteralExpressionContext) expression).arrayLiteral().arrayElement()) {
            if (!(element.expression() instanceof ScriptParser.ObjectLiteralExpressionContext)) {
                throw new ScriptException("A stage must be a document: " + textOf(element));
            }
            List<ScriptParser.PropertyAssignmentContext> properties =
                    ((ScriptParser.ObjectLiteralExpressionContext) element.expression()).objectLiteral().propertyAssignment();
            if (properties.size() != 1 || !(properties.get(0) instanceof ScriptParser.PropertyExpressionAssignmentContext)) {
                throw new ScriptException("A stage must have exactly one operator: " + textOf(element));
            }
            ScriptParser.PropertyExpressionAssignmentContext stage =
                    (ScriptParser.PropertyExpressionAssignmentContext) properties.get(0);
            // The body is the source after the colon, with the comments before the value (such as
            // the "// _NAME: " line) and the script's indentation taken out.
            String body = AggregationScript.dedent(textBetween(stage.Colon().getSymbol().getStopIndex() + 1,
                    stage.expression().getStop().getStopIndex()));
            operations.add(new ScriptOperation(nameOf(stage.propertyName()), body, true));
        }
        return operations;
    }

    /**
     * Puts the stages kept in the options under the disabled-stages key back into the pipeline, at
     * their 1-based positions, disabled; the key is taken out of the options.
     */
    private void addDisabledStages(List<ScriptOperation> operations, Map options) throws ScriptException {
        for (Object key : AggregationScript.DISABLED_KEYS) {
            Object disabled = options.remove(key);
            if (!(disabled instanceof List)) {
                continue;
            }
            for (Object entry : (List) disabled) {
                if (!(entry instanceof Document) || !(((Document) entry).get(AggregationScript.SOURCE_KEY) instanceof Document)) {
                    throw new ScriptException("Invalid disabled stage: " + entry);
                }
                Document source = (Document) ((Document) entry).get(AggregationScript.SOURCE_KEY);
                Object position = ((Document) entry).get(AggregationScript.STAGE_KEY);
                int index = position instanceof Number ? ((Number) position).intValue() - 1 : operations.size();
                for (Map.Entry<String, Object> stage : source.entrySet()) {
                    String body = CodeGenerators.defaultGenerator().toJson(stage.getValue());
                    operations.add(Math.max(0, Math.min(index, operations.size())), new ScriptOperation(stage.getKey(), body, false));
                }
            }
        }
    }

    /** The collection that db.getCollection("c") or db.c names. */
    private String collectionOf(ScriptParser.ExpressionContext expression) throws ScriptException {
        if (expression instanceof ScriptParser.ArgumentsExpressionContext) {
            ScriptParser.ArgumentsExpressionContext call = (ScriptParser.ArgumentsExpressionContext) expression;
            List<ScriptParser.ArgumentContext> arguments = call.arguments().argument();
            if (call.expression() instanceof ScriptParser.MemberDotExpressionContext
                    && "getCollection".equals(((ScriptParser.MemberDotExpressionContext) call.expression()).identifierName().getText())
                    && arguments.size() == 1
                    && arguments.get(0).expression() instanceof ScriptParser.LiteralExpressionContext) {
                TerminalNode name = ((ScriptParser.LiteralExpressionContext) arguments.get(0).expression()).literal().StringLiteral();
                if (name != null) {
                    return unquote(name.getText());
                }
            }
        } else if (expression instanceof ScriptParser.MemberDotExpressionContext) {
            return ((ScriptParser.MemberDotExpressionContext) expression).identifierName().getText();
        }
        throw new ScriptException("Unknown collection: " + textOf(expression));
    }

    private static String nameOf(ScriptParser.PropertyNameContext name) {
        return name.StringLiteral() != null ? unquote(name.getText()) : name.getText();
    }

    private static String unquote(String literal) {
        return literal.substring(1, literal.length() - 1)
                .replace("\\\"", "\"")
                .replace("\\'", "'")
                .replace("\\\\", "\\");
    }

    /** The source text of a rule, with the comments inside it. */
    private String textOf(ParserRuleContext ctx) {
        return textBetween(ctx.getStart().getStartIndex(), ctx.getStop().getStopIndex());
    }

    private String textBetween(int start, int stop) {
        return script.script.substring(Math.max(0, start), Math.min(script.script.length(), stop + 1)).trim();
    }
}
