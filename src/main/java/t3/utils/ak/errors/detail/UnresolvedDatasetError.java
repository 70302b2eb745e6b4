/*
 * Error for a dataset id, named by a join or one of its conditions, that is not in scope at that
 * point; the join is the payload in both cases, and the id is kept as the dataset name.
 */
package t3.utils.ak.errors.detail;

import t3.utils.datamodel.Join;
import t3.utils.ak.errors.Diagnostic;
import t3.utils.ak.errors.Severity;

public class UnresolvedDatasetError extends Diagnostic implements NamedError {

    private final String datasetName;

    public UnresolvedDatasetError(Join join, String datasetName) {
        super(join, Severity.ERROR, String.format("Unable to resolve dataset '%s' in context", datasetName));
        this.datasetName = datasetName;
    }

    @Override
    public String getDatasetName() {
        return this.datasetName;
    }

}
