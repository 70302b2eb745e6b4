/*
 * Error for a column reference whose column is absent from its in-scope dataset or whose metadata
 * could not be fetched; the reference is the payload.
 */
package t3.utils.ak.errors.detail;

import t3.utils.datamodel.ColumnRef;
import t3.utils.ak.errors.Diagnostic;
import t3.utils.ak.errors.Severity;

public class MissingColumnError extends Diagnostic {

    public MissingColumnError(ColumnRef cref) {
        super(cref, Severity.ERROR, String.format("Unable to resolve source column '%s' in dataset '%s'", cref.getSourceColumn().getColumnName(), cref.getSourceColumn().getDatasetName()));
    }

}
