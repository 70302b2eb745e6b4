/*
 * Error for a placeholder dataset reached by a join, which the collector always rejects as
 * unreadable; the placeholder is the payload and its name is kept as the dataset name.
 */
package t3.utils.ak.errors.detail;

import t3.utils.datamodel.Placeholder;
import t3.utils.ak.errors.Diagnostic;
import t3.utils.ak.errors.Severity;

public class PlaceholderError extends Diagnostic implements NamedError {

    private final String datasetName;

    public PlaceholderError(Placeholder placeholder) {
        super(placeholder, Severity.ERROR, String.format("Unable to read data from a dataset placeholder '%s'", placeholder.getName()));
        this.datasetName = placeholder.getName();
    }

    @Override
    public String getDatasetName() {
        return this.datasetName;
    }

}
