/*
 * Error for a column reference whose dataset is not in scope or whose column name is null or
 * empty; the reference is the payload, and the message uses its column label with the dataset name
 * kept here.
 */
package t3.utils.ak.errors.detail;

import t3.utils.datamodel.ColumnRef;
import t3.utils.ak.errors.Diagnostic;
import t3.utils.ak.errors.Severity;

public class UnresolvedSourceError extends Diagnostic implements NamedError {

    private final String datasetName;

    public UnresolvedSourceError(ColumnRef cref) {
        super(cref, Severity.ERROR, String.format("Unable to resolve source dataset '%s' of column '%s'", cref.getSourceColumn().getDatasetName(), cref.getColumnLabel()));
        this.datasetName = cref.getSourceColumn().getDatasetName();
    }

    @Override
    public String getDatasetName() {
        return this.datasetName;
    }

}
