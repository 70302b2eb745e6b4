/*
 * Turns a shell-style aggregation script into one pipeline and then into an aggregate query that
 * can be run. parseScript walks the ANTLR parse tree with a ScriptListener, which is handed this
 * script and reports into it through addPipeline and addError. parsePipeline runs that walk and
 * rejects the script for syntax errors, stage errors, or a pipeline count other than one, with a
 * fallback that reads the stages from the listener's root variable. buildQuery takes that single
 * pipeline, parses each enabled stage body as JSON into the query, and copies the pipeline's
 * allowDiskUse, collation and hint options onto it.
 */
package t3.eldanex.gui.aggregation;

import com.mongodb.AggregationOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.DocumentUtils;
import app.utils.ScriptOperation;
import app.utils.TextUtils;
import t3.utils.json.JsonParseException2;
import t3.utils.conversion.WithIds;
import app.utils.document.DocObject;
import t3.utils.query.AggregateQuery;
import t3.utils.format.json.parser.JsonParser;
import t3.utils.shell.json.writer.CodeGenerator;
import t3.utils.shell.parser.grammar.ScriptParser;
import t3.utils.shell.parser.grammar.ScriptSource;
import t3.utils.shell.parser.grammar.ScriptParser.VariableContext;

public class AggregationScript {
    final String script;
    private final String collectionName;
    private final ScriptListener listener;
    protected final int maxDepth = 7;
    private List<AggregationPipeline> pipelines = new ArrayList();
    private List<ScriptException> errors = new ArrayList();

    /**
     * With the one-argument constructor the collection name is empty, and that empty name is what
     * buildQuery passes to AggregateQuery.create.
     */
    public AggregationScript(String script)
    {
        this(script, "");
    }

    public AggregationScript(String script, String collectionName)
    {
        this.script = script;
        this.collectionName = collectionName;
        listener = new ScriptListener(this);
    }

    public void parseScript()
    {
        // A new parser is built from the script text on each call, so repeated parses start from
        // fresh parser state.
        ScriptParser parser = new ScriptSource(script).createParser();
        // Pipelines and errors found by the walk are appended to this script's lists, which are
        // cleared first.
        pipelines.clear();
        errors.clear();
        ParseTreeWalker.DEFAULT.walk(listener, parser.program());
    }

    /**
     * Syntax errors are kept by the listener, apart from the stage errors collected in this
     * script's own list.
     */
    private List getSyntaxErrors()
    {
        return listener.getErrors();
    }

    public static final String DISABLED_STAGES_KEY = "__3tsoftwarelabs_disabled_aggregation_stages";
    final static List DISABLED_KEYS = Collections.unmodifiableList(Arrays.asList(DISABLED_STAGES_KEY, "__3t_MongoChef_disabled_aggregation_stages"));
    public static final String STAGE_KEY = "stage";
    public static final String SOURCE_KEY = "source";

    final void addError(ScriptException error)
    {
        errors.add(error);
        Logger.debug(error);
    }

    /**
     * Matches a line that starts with at least one whitespace character followed by content; group
     * 1 is that leading run, so unindented and whitespace-only lines never match.
     */
    private static Pattern INDENT_PATTERN = Pattern.compile("(\\s+)[^\\s].*");
    /**
     * Strips the indentation shared by the indented lines, after trimming the whole text and
     * turning tabs into four spaces. Example: "{\n    a\n      b\n}" gives the lines "{", "    a",
     * "      b" and "}"; the smallest indent is 4, so the result is "{\na\n  b\n}". Unindented
     * lines do not lower the minimum, and lines with less leading whitespace lose all of it.
     * Atomic holders are used because the lambda cannot assign to locals.
     */
    static String dedent(String code) {
        List<String> lines = Arrays.asList(code.trim().split("\\n")).stream()
                .map(s -> s.replace("\t", "    "))
                .collect(Collectors.toList());
        AtomicBoolean detectedIndentation = new AtomicBoolean(false);
        AtomicInteger indent = new AtomicInteger(Integer.MAX_VALUE);

        // Find the minimum indentation among the indented lines
        lines.forEach(line -> {
            Matcher m = INDENT_PATTERN.matcher(line);
            if (m.matches()) {
                detectedIndentation.set(true);
                indent.set(Math.min(indent.get(), TextUtils.toSpaces(m.group(1)).length()));
            }
        });

        // Remove just that much from each line
        if (detectedIndentation.get()) {
            lines = lines.stream()
                    .map(line -> line.replaceFirst("^\\s{0," + indent.get() + "}", ""))
                    .collect(Collectors.toList());
        }

        return String.join("\n", lines);
    }

    /**
     * Builds one pipeline from the listener's operations, numbering stages from 1 in list order.
     * Each body must be a String. A first line of "// _NAME: " sets the stage name and is removed
     * from the body: "// _NAME: Filter\n{a: 1}" yields the name "Filter" and the body "{a: 1}". A
     * body with no newline keeps its text and gets no name.
     */
    final void addPipeline(String target, List<ScriptOperation> operations, Map parameters)
    {
        List<PipelineStage> stages = new ArrayList(operations.size());
        for (int i = 0; i < operations.size(); i++) {
            ScriptOperation operation = operations.get(i);
            String spec = (String) operation.body;
            String name = null;

            if (spec.startsWith("// _NAME: ")) {
                String[] parts = spec.split("\n", 2);
                if (parts.length == 2) {
                    name = parts[0].substring(parts[0].indexOf(':') + 1).trim();
                    spec = parts[1];
                }
            }

            PipelineStage stage = PipelineStage.create(i + 1, (String) operation.operator, spec, false, (boolean) operation.enabled, false, name);
            stages.add(stage);
        }
        AggregationPipeline pipeline = new AggregationPipeline(target, stages, parameters);
        pipelines.add(pipeline);
    }

    /**
     * The checks run in a fixed order: syntax errors, then stage errors, then the pipeline count.
     * A single stage error is rethrown unchanged. Several are joined into one message, with the
     * first as the cause. The method returns only when exactly one pipeline exists.
     */
    public AggregationPipeline parsePipeline() throws Exception
    {
        parseScript();

        Logger.debug("Aggregate script parsing finished:\nSyntax errors: {0}\nAggr errors: {1}\nAggrs: {2}", new Object[]{getSyntaxErrors(), errors, pipelines});

        if (!getSyntaxErrors().isEmpty()) {
            throw new Exception("Syntax errors on script:\n" + String.join("\n", getSyntaxErrors()));
        } else if (!errors.isEmpty()) {
            if (errors.size() == 1) {
                throw errors.get(0);
            } else {
                String message = String.join("\n", errors.stream().map(Throwable::getMessage).collect(Collectors.toList()));
                throw new Exception("Multiple errors:\n" + message, errors.get(0));
            }
        } else if (pipelines.isEmpty()) {
            boolean found = false;
            try {
                VariableContext tree = listener.getRoot();
                Object root = null;
                if (null != tree) {
                    List<ScriptOperation> operations = listener.extractPipeline(tree);
                    if (null != operations && operations.size() > 0) {
                        // The fallback pipeline gets the placeholder target
                        // "__default_collection__" and no options.
                        addPipeline("__default_collection__", operations, Collections.emptyMap());
                        found = true;
                    }
                }
            } catch (Exception ex) {
                // Any failure in the fallback is only logged, so the caller sees the "no valid
                // aggregation query" error instead.
                Logger.warn("Unable to parse variable as aggregation pipeline", ex);
            }
            if (!found) {
                throw new IllegalStateException("Script does not contain a valid aggregation query");
            }
        } else if (pipelines.size() > 1) {
            throw new IllegalStateException("Script should contain only one aggregation query");
        }

        return pipelines.get(0);
    }

    public AggregateQuery buildQuery() throws Exception
    {
        // By default the id list is skipped, so every stage is added as its parsed value.
        return buildQuery(true);
    }

    /**
     * skipIdList is passed to the JSON parser and also chooses how stages are added.
     */
    public AggregateQuery buildQuery(boolean skipIdList) throws Exception
    {
        AggregationPipeline pipeline = parsePipeline();
        AggregateQuery query = AggregateQuery.create(collectionName, pipeline.getName());
        JsonParser parser = new JsonParser();

        List<PipelineStage> stages = pipeline.getStages();
        for (PipelineStage stage : stages) {
            try {
                if (!stage.isEnabled()) {
                    continue;
                }

                CodeGenerator gen = t3.utils.shell.json.writer.CodeGenerators.defaultGenerator();
                // Wrapping the body as the value of a "spec" field lets a body of any JSON shape
                // parse as one document, and the value is read back out of that field.
                String specJson = "{spec:\n" + stage.getSpecification() + "\n}";
                Pair<Set<String>, DocObject> parameters = parser.parse(specJson, false, skipIdList);

                // Convert the parsed value to a BSON document
                Document specDoc = t3.utils.stream.CommandBuilder.toDocument(parameters.getValue());
                // Stages go in as parsed values unless skipIdList is false, spec is a non-empty
                // document, and the parser returned a non-empty set. In that case the spec is
                // turned into JSON text and wrapped with that set.
                if (skipIdList || null == specDoc.get("spec") || !(specDoc.get("spec") instanceof Document) || DocumentUtils.getKeys((Document) specDoc.get("spec")).isEmpty() || CollectionUtils.isEmpty(parameters.getFirst())) {
                    query.addStage(stage.getOperator(), specDoc.get("spec"));
                } else {
                    String specStr = WithIds.wrap(gen.toJson(specDoc.get("spec")), parameters.getFirst());
                    query.addStage(stage.getOperator(), specStr);
                }
            } catch (JsonParseException2 ex1) {
                // A stage that fails to parse stops the build
                throw ex1;
            }
        }

        // allowDiskUse is read from its string form, so any value other than "true" in any letter
        // case gives false.
        Map options = pipeline.getOptions();
        final AggregationOptions.Builder builder = AggregationOptions.builder();
        if (options.containsKey("allowDiskUse")) {
            builder.allowDiskUse(Boolean.parseBoolean(TextUtils.asString(options.get("allowDiskUse"))));
        }
        if (options.containsKey("collation")) {
            builder.collation(DocumentUtils.toCollation(new Document((Map) options.get("collation"))));
        }
        query.setOptions(builder.build());
        // The hint is set on the query itself, after the options have been built.
        if (options.containsKey("hint")) {
            query.setHint(DocumentUtils.toHint(options.get("hint")));
        }

        return query;
    }

    public ScriptListener getListener() {
        return listener;
    }
}
