/*
 * Holds a list of parsed documents with the connection and the raw shell output. The parser fills
 * the raw-typed list with RootNode trees, read either as consecutive documents or as the object
 * elements of an array.
 */
package t3.utils.query.result;

import java.util.List;

import app.utils.connman.OpenConnection;
import t3.utils.shell.model.ShellOutput;

public final class CollectionResult extends ExecutionResult {

    private final List documents;
    private final OpenConnection connection;

    public CollectionResult(OpenConnection connection, List documents, ShellOutput shellOutput) {
        super(shellOutput);
        this.documents = documents;
        this.connection = connection;
    }

    public List getDocuments() {
        return documents;
    }

    public OpenConnection getConnection() {
        return connection;
    }

    @Override
    public String toString() {
        return "CollectionResult{" + "documents=" + documents + "} " + super.toString();
    }
}
