/*
 * Keeps JavaScript functions in a database's "system.js" collection, one document per function,
 * with the name as _id and the source in the "value" field. Every public method except
 * saveFunction and getCollectionName builds an Operation together with a ValueTask, PairTask or
 * RunnableTask holding the caller's consumers, then passes both to TaskRunner.startOperation. The
 * shown task classes call back into getCollection and getFunctionSource. saveFunction validates
 * the source with the JavaScript parser before writing, and uses insert-then-ask to honour the
 * ifExists choice.
 */
package t3.utils.functions;

import com.mongodb.ErrorCategory;
import com.mongodb.MongoCommandException;
import com.mongodb.MongoWriteException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.UpdateOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.bson.Document;
import org.bson.types.Code;
import org.pmw.tinylog.Logger;

import app.utils.connman.OpenConnection;
import t3.utils.shell.parser.grammar.ScriptParser.FunctionExpressionContext;
import t3.utils.jsparser.JsInputBuilder;
import t3.utils.jsparser.JsParser;
import t3.utils.jsparser.JsParserBuilder;
import org.antlr.v4.runtime.tree.ParseTree;
import t3.utils.jsparser.ParserInput;
import t3.utils.tasks2.PairTask;
import t3.utils.tasks2.RunnableTask;
import t3.utils.tasks2.TaskRunner;
import t3.utils.tasks2.ValueTask;

/** Store functions/procedures on MongoDB server */
public class MongoFunctionStore implements FunctionStore {
    /**
     * Document field that holds the function source; RenameFunctionTask reads and writes it as
     * well.
     */
    protected static final String VALUE_FIELD = "value";
    /**
     * Cap on the number of distinct error lines: ErrorLineCollector stops adding at this size, and
     * collectErrors lists no more than this.
     */
    public static final int MAX_ERRORS = 3;
    
    protected List<String> validateFunction(final String text) {
        List<String> errors = collectErrors(text, false); // 1. validate in non-strict-mode first
        if (!errors.isEmpty()) {
            List<String> strictErrors = collectErrors(text, true); // 2. validate in strict-mode now
            if (errors.size() > strictErrors.size()) // 3. return for the one with less errors
                return strictErrors;
        }
        return errors;
    }
    
    /** Collect all the errors */
    protected List<String> collectErrors(String text, boolean isStrict) {
        List<String> errors = new ArrayList<>();
        // JsInputBuilder turns the text into parser input with the chosen strictness, and
        // JsParserBuilder then parses it into a tree.
        ParserInput afterAddingFn = new JsInputBuilder(text)
            .setStrict(isStrict)
            .build();
        JsParser parser = new JsParserBuilder(afterAddingFn).build();
        ParseTree tree = parser.getTree();
        
        // A root that is not a FunctionExpressionContext yields a single message, and its tree is
        // not walked for error lines.
        if (!(tree instanceof FunctionExpressionContext)) {
            errors.add("Not a valid function expression. e.g. function (x, y) { return x+y; }");
        }
        else {
            // Get errors and walk the tree
            Set<String> lineNumbers = new HashSet<>();
            // The collector fills lineNumbers with distinct error lines, stopping once MAX_ERRORS
            // lines are held.
            ParseTreeWalker.DEFAULT.walk(new ErrorLineCollector(this, lineNumbers), tree);
            // Return with error if any line numbers were collected for error-nodes
            if (!lineNumbers.isEmpty()) {
                // Since the collector caps the set, this always equals the set size, from 1 to 3.
                int inclusiveLimit = Math.min(MAX_ERRORS, lineNumbers.size());
                // Copied out of an unordered set, then sorted in numeric order.
                List<String> lines = new ArrayList<>(lineNumbers).subList(0, inclusiveLimit);
                // Ordering by length and then lexically gives numeric order for digit strings:
                // "10", "2", "9" sorts to "2", "9", "10".
                Collections.sort(lines, Comparator.comparingInt(String::length)
                    .thenComparing(Comparator.naturalOrder()));
                // The trailing "..." shows whenever three lines are listed, because the set never
                // holds more than that.
                errors.add("Errors detected at line(s): "
                    + String.join(", ", lines)
                    + (lines.size() >= MAX_ERRORS ? "..." : "")); // Indicate extra errors
            }
        }
        // The header goes at index 0 so it comes first when the list is joined. It is also added
        // when the parser counted syntax errors but no error nodes were collected, which gives a
        // one-entry list.
        if (parser.getNumberOfSyntaxErrors() > 0 || !errors.isEmpty()) {
            errors.add(0, "Invalid javascript code");
        }
        
        return errors;
    }
    
    /**
     * Resolves the collection named by getCollectionName in the given database; every shown task
     * class reaches the data through here.
     */
    final MongoCollection<Document> getCollection(final OpenConnection connection, final String databaseName) {
        return connection.getDatabase(databaseName)
            .getCollection(getCollectionName());
    }
    
    @Override
    public String getCollectionName() {
        // getCollection calls this method, so an override moves every operation to another
        // collection.
        return "system.js";
    }
    
    /** Load function by its name */
    @Override
    public void loadFunction(final OpenConnection connection, final String databaseName,
                             final String functionName,
                             final Consumer<String> sourceCon,
                             final Consumer<String> reason) {
        // sourceCon and reason go into a ValueTask, which is given both to the LoadFunctionTask
        // and to TaskRunner.startOperation.
        final ValueTask task = new ValueTask(sourceCon, reason);
        TaskRunner.startOperation(
            new LoadFunctionTask(this, connection, databaseName, functionName, task),
            null, task);
    }
    
    /** Load all functions */
    @Override
    public void loadFunctions(final OpenConnection connection, final String databaseName,
                              final List<String> nameList,
                              final Consumer<Map<String, String>> listCon,
                              final Consumer<String> reason) {
        // GetFunctionsTask sets a name-to-source map on this task, or throws when none of the
        // names yields a source.
        final ValueTask task = new ValueTask(listCon, reason);
        TaskRunner.startOperation(
            new GetFunctionsTask(this, connection, databaseName, nameList, task),
            null, task);
        
    }
    
    /**
     * Returns the code of a BSON Code value, or the toString of any other value, such as a plain
     * string.
     */
    final String getFunctionSource(final Document document) {
        // If there is nothing or nothing is properly parsed,
        // It is very likely that it will raise an exception
        final Object value = document.get(VALUE_FIELD);
        // A document without "value" leaves value null, so this call throws before the type check;
        // GetFunctionsTask catches such exceptions one document at a time.
        Logger.debug("Object type is: {0}", value.getClass());
        if (value instanceof Code) {
            return ((Code) value).getCode();
        }
        else {
            return value.toString();
        }
    }
    
    /** Delete multiple functions */
    @Override
    public void deleteFunctions(final OpenConnection connection, final String databaseName,
                                final List<String> list,
                                final Runnable counter,
                                final Consumer<String> reason) {
        
        // DeleteFunctionsTask reports the deleted count as progress on this task, which wraps
        // counter and reason.
        final RunnableTask rTask = new RunnableTask(counter, reason);
        TaskRunner.startOperation(
            new DeleteFunctionsTask(this, connection, databaseName, list, rTask),
            null, rTask);
    }
    
    /** Get just the ID for all the functions */
    @Override
    public void listFunctions(final OpenConnection connection, final String databaseName,
                         final BiConsumer<Date, List<String>> hint, final Consumer<String> reason) {
        // IdListTask sets the sorted id list and the listing time on this PairTask.
        PairTask pair = new PairTask(hint, reason);
        TaskRunner.startOperation(
            new IdListTask(this, connection, databaseName, pair), null, pair);
    }
    
    @Override
    public void renameFunction(final OpenConnection connection, final String databaseName, final String functionName,
                               final Consumer<Boolean> successCon, final Consumer<String> reason) {
        // FunctionNameTask receives this task along with the single function name; no target name
        // is passed on this path.
        final ValueTask task = new ValueTask(successCon, reason);
        TaskRunner.startOperation(
            new FunctionNameTask(this, connection, databaseName, functionName, task),
            null, task);
    }
    
    /** Save a given function as the name */
    @Override
    public void saveFunctionAsync(final OpenConnection conn, final String databaseName, final String functionName,
                                  final String jsSource, final BooleanSupplier ifExists,
                                  final Consumer<Boolean> successCon, final Consumer<String> reason) {
        // Same inputs as saveFunction, handed to SaveFunctionTask with a ValueTask that wraps the
        // two consumers.
        final ValueTask task = new ValueTask(successCon, reason);
        TaskRunner.startOperation(
            new SaveFunctionTask(this, conn, databaseName, functionName, jsSource, ifExists, task),
            null, task);
    }
    
    @Override
    public boolean saveFunction(final OpenConnection connection, final String databaseName, final String functionName,
                             final String jsSource, final BooleanSupplier ifExists) {
        // A null name is rejected before any parsing or database access.
        if (functionName == null) {
            throw new IllegalArgumentException("Function name cannot be null");
        }
        // Store as a code in the value field
        Code code = new Code(jsSource);
        // Validation runs before the collection is touched, so source that fails to parse is never
        // written. The messages are joined with blank lines to form the exception text.
        List<String> list = validateFunction(jsSource); // check if this can be parsed
        if (!list.isEmpty()) {
            throw new IllegalArgumentException(String.join("\n\n", list));
        }
        MongoCollection<Document> collection = this.getCollection(connection, databaseName);
        UpdateOptions updateOptions = new UpdateOptions().upsert(true);
        final Document filter = new Document("_id", functionName);
        final Document update = new Document("$set", new Document(VALUE_FIELD, code));
        // A null supplier means overwrite unconditionally: the upsert creates or replaces the
        // value in one call.
        if (ifExists == null) { // don't check for pre-existence
            collection.updateOne(filter, update, updateOptions);
            return true;
        }
        else {
            // Inserting first exposes an existing name through the duplicate-key error on _id, so
            // ifExists is consulted only when there is a real clash.
            try {
                collection.insertOne(new Document("_id", functionName)
                    .append(VALUE_FIELD, code));
                return true;
            }
            catch (MongoWriteException e) {
                if (ErrorCategory.DUPLICATE_KEY.equals(e.getError().getCategory())) {
                    // true overwrites the stored value with the same upsert; false leaves the
                    // existing function untouched and returns false.
                    if (ifExists.getAsBoolean()) { // overwrite
                        collection.updateOne(filter, update, updateOptions);
                        return true;
                    }
                    else {
                        return false;
                    }
                }
                else {
                    // Other write errors are logged and turned into a false result rather than
                    // thrown.
                    Logger.error(e, "Write Exception occurred save function");
                    return false;
                }
            }
            catch (MongoCommandException e) {
                // Command failures are logged and rethrown to the caller.
                Logger.error(e, "Command Exception occurred save function");
                throw e;
            }
        }
    }
    
    /** Rename a given function as the name */
    @Override
    public void renameFunctionAsync(final OpenConnection conn, final String databaseName, final String functionName, final String targetName, final BooleanSupplier ifExists,
                                    final Consumer<Boolean> successCon, final Consumer<String> reason) {
        // RenameFunctionTask performs the copy-then-delete and reports true or false through this
        // task.
        final ValueTask task = new ValueTask(successCon, reason);
        TaskRunner.startOperation(
            new RenameFunctionTask(this, conn, databaseName, functionName, targetName, ifExists, task),
            null, task);
    }
    
    
}
