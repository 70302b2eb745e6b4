/*
 * Query helpers over the ERROR diagnostics of one analysis; each first selects the diagnostics
 * whose payload equals the given object, then tests their detail type. Named errors carry a
 * dataset name, read failures mark unreadable tables or queries, and join errors mark failed key
 * checks.
 */
package t3.utils.ak.errors;

import java.util.List;

import t3.utils.datamodel.Join;
import t3.utils.datamodel.JoinCondition;
import t3.utils.datamodel.Dataset;
import t3.utils.ak.errors.detail.JoinError;
import t3.utils.ak.errors.detail.NamedError;
import t3.utils.ak.errors.detail.ReadFailure;

public class ErrorReport extends ErrorSet {

    public ErrorReport(List errors) {
        super(errors);
    }

    public boolean hasNamedErrorFor(Object payload, String dataset) {
        // Matches only when a named error's stored dataset name equals the given one exactly.
        return findByPayload(payload).stream().filter(e -> e instanceof NamedError).anyMatch(e -> ((NamedError) e).getDatasetName().equals(dataset));
    }

    public boolean hasNamedError(Object payload) {
        return findByPayload(payload).stream().anyMatch(e -> e instanceof NamedError);
    }

    public boolean hasTableError(Dataset payload) {
        return findByPayload(payload).stream().anyMatch(e -> e instanceof ReadFailure);
    }

    public boolean hasJoinError(Join payload) {
        return findByPayload(payload).stream().anyMatch(e -> e instanceof JoinError);
    }

    public boolean hasJoinConditionError(JoinCondition payload) {
        // Uses the same JoinError test as hasJoinError; a JoinColumnError has the condition as
        // payload and is found here, while a JoinConditionError is found through its join.
        return findByPayload(payload).stream().anyMatch(e -> e instanceof JoinError);
    }

}
