/*
 * Error for a table or query whose column metadata could not be fetched, with the dataset itself
 * as payload. The table form puts its qualified name in the message, the query form its SQL text;
 * both keep the dataset's own name for NamedError lookups such as hasNamedErrorFor.
 */
package t3.utils.ak.errors.detail;

import t3.utils.datamodel.Query;
import t3.utils.datamodel.TableDataset;
import t3.utils.ak.errors.Diagnostic;
import t3.utils.ak.errors.Severity;

public class ReadFailure extends Diagnostic implements NamedError {

    private final String datasetName;

    public ReadFailure(TableDataset table) {
        super(table, Severity.ERROR, String.format("Unable to read data from table '%s' referenced by dataset '%s'", table.getQualifiedName(), table.getName()));
        this.datasetName = table.getName();
    }

    public ReadFailure(Query query) {
        super(query, Severity.ERROR, String.format("Unable to read data from query '%s' referenced by dataset '%s'", query.getSql(), query.getName()));
        this.datasetName = query.getName();
    }

    @Override
    public String getDatasetName() {
        return this.datasetName;
    }
}
