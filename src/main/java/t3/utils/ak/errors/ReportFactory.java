/*
 * Produces an error report for a model; EMPTY ignores the model and reports nothing.
 */
package t3.utils.ak.errors;

import java.util.ArrayList;

import t3.utils.datamodel.DataModel;

@FunctionalInterface
public interface ReportFactory {

    ReportFactory EMPTY = (model) -> new ErrorReport(new ArrayList());

    ErrorReport get(DataModel model);
}
