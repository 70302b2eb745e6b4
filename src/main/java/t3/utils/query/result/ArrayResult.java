/*
 * Holds one JSON array parsed from shell output as a single tree, together with its connection and
 * raw output. The parser creates it when nothing but brackets and whitespace precedes the array on
 * its line.
 */
package t3.utils.query.result;

import app.utils.connman.OpenConnection;
import app.utils.document.ArrayField;
import t3.utils.shell.model.ShellOutput;

public final class ArrayResult extends ExecutionResult {

    private final ArrayField arrayField;
    private final OpenConnection connection;

    public ArrayResult(OpenConnection connection, ArrayField arrayField, ShellOutput shellOutput) {
        super(shellOutput);
        this.arrayField = arrayField;
        this.connection = connection;
    }

    public ArrayField getArrayField() {
        return arrayField;
    }

    public OpenConnection getConnection() {
        return connection;
    }

    @Override
    public String toString() {
        return "ArrayResult{" + "arrayField=" + arrayField + "} " + super.toString();
    }
}
