/*
 * Holds, in final fields, an SqlRecordSession and two untyped Suppliers; it only stores and
 * returns them and never calls either supplier.
 */
package app.utils.sqlexport;

import java.util.function.Supplier;

import app.utils.sqlexport.mongomappings.SqlRecordSession;

public class RecordSessionContext {

    private final SqlRecordSession session;
    private final Supplier firstSupplier;
    private final Supplier secondSupplier;

    public RecordSessionContext(
            SqlRecordSession session,
            Supplier firstSupplier,
            Supplier secondSupplier) {
        this.session = session;
        this.firstSupplier = firstSupplier;
        this.secondSupplier = secondSupplier;
    }

    public SqlRecordSession getRecordSession() {
        return session;
    }

    /**
     * Returns the first constructor supplier, and getSettings returns the second, so the order of
     * the constructor arguments decides which is which.
     */
    public Supplier getRevertStatements() {
        return firstSupplier;
    }

    public Supplier getSettings() {
        return secondSupplier;
    }

}
