package t3.utils.query.result;

import java.util.List;

import app.utils.connman.Connection3;
import t3.utils.shell.model.ShellOutput;

/**
 * Documents found in the shell output, with their connection. parseShellOutput fills the list with
 * RootNode instances.
 */
public final class CollectionResult extends ExecutionResult {

    private final List documents;
    private final Connection3 connection;

    public CollectionResult(Connection3 connection, List documents, ShellOutput shellOutput) {
        super(shellOutput);
        this.documents = documents;
        this.connection = connection;
    }

    public List getDocuments() {
        return documents;
    }

    public Connection3 getConnection() {
        return connection;
    }

    @Override
    public String toString() {
        return "CollectionResult{" + "documents=" + documents + "} " + super.toString();
    }
}
