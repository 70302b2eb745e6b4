/*
 * Contract for storing named JavaScript functions in a database reached through an OpenConnection.
 * Most operations return nothing and report back through consumers: a result consumer on success,
 * and a reason consumer that takes a String message. saveFunction is the one operation that
 * returns its outcome directly, and getCollectionName names the backing collection. Two default
 * methods adapt the general forms: saving without an ifExists supplier, and deleting a single name
 * through the batch delete.
 */
package t3.utils.functions;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import app.utils.connman.OpenConnection;

/**
 * Function or procedure store for the back-end.
 */
public interface FunctionStore {
    /**
     * Delivers the stored function names, together with a Date, to dateListConsumer, or a message
     * to reason.
     */
    void listFunctions(final OpenConnection conn, final String databaseName, final BiConsumer<Date, List<String>> dateListConsumer, final Consumer<String> reason);
    
    /**
     * Passes the source text of one named function to sourceCon.
     */
    void loadFunction(final OpenConnection conn, final String databaseName, final String functionName, final Consumer<String> sourceCon, Consumer<String> reason);
    
    /**
     * Delivers a map from function name to source for the requested names to listCon.
     */
    void loadFunctions(final OpenConnection conn, final String databaseName,
                       final List<String> nameList,
                       final Consumer<Map<String, String>> listCon,
                       Consumer<String> reason);
    
    /**
     * Takes only one function name and reports a Boolean; unlike renameFunctionAsync, it has no
     * target name and no ifExists supplier.
     */
    void renameFunction(final OpenConnection conn, final String databaseName,
                        final String functionName,
                        final Consumer<Boolean> successCon,
                        final Consumer<String> reason);
    
    /**
     * counter is a plain Runnable, so it is called with no arguments.
     */
    void deleteFunctions(final OpenConnection conn, final String databaseName,
                         final List<String> nameList,
                         final Runnable counter,
                         final Consumer<String> reason);
    
    /**
     * ifExists is the choice consulted when the name is already taken; saveFunction is the
     * synchronous form with the same inputs.
     */
    void saveFunctionAsync(final OpenConnection conn, final String databaseName,
                      final String functionName,
                      final String jsSource,
                      final BooleanSupplier ifExists,
                      final Consumer<Boolean> successCon, final Consumer<String> reason);
    
    /** Save a given function as the name */
    boolean saveFunction(final OpenConnection conn, final String databaseName,
                      final String functionName,
                      final String jsSource,
                      final BooleanSupplier ifExists);
    
    /** Save a given function as the name */
    default void saveFunctionAsync(final OpenConnection conn, final String databaseName,
                      final String functionName,
                      final String jsSource,
                      final Consumer<Boolean> successCon, final Consumer<String> errorCon) {
        // Passes null for ifExists; in MongoFunctionStore.saveFunction a null supplier means the
        // upsert runs with no existence check.
        saveFunctionAsync(conn, databaseName, functionName, jsSource, null, successCon, errorCon);
    }
    
    /** Destroy this function in the database */
    default void deleteFunction(final OpenConnection conn,
                                final String databaseName,
                                final String functionName,
                                final Runnable counter,
                                final Consumer<String> reason) {
        // The single name becomes an immutable one-element list, so a single delete follows
        // exactly the batch path.
        deleteFunctions(conn, databaseName, Collections.singletonList(functionName), counter, reason);
    }
    
    /**
     * Renames functionName to targetName; ifExists decides whether an existing target is replaced.
     */
    void renameFunctionAsync(final OpenConnection conn, final String databaseName,
                        final String functionName, String targetName,
                        final BooleanSupplier ifExists,
                        final Consumer<Boolean> successCon, final Consumer<String> reason);
    
    /** Name of the collection / source */
    String getCollectionName();
}
