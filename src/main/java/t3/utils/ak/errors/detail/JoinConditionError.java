/*
 * Error for a join whose own keys fail to match, with the join as payload; the message names the
 * left dataset id and the right source, and the right source's name is kept as the joined dataset
 * name.
 */
package t3.utils.ak.errors.detail;

import t3.utils.datamodel.Join;
import t3.utils.ak.errors.Diagnostic;
import t3.utils.ak.errors.Severity;

public class JoinConditionError extends Diagnostic implements JoinError {

    String joinedDatasetName;

    public JoinConditionError(Join join) {
        super(join, Severity.ERROR, String.format("Unable to resolve join conditions for '%s' and '%s'", join.getLeftDatasetId(), join.getRightSource().getName()));
        this.joinedDatasetName = join.getRightSource().getName();
    }

    @Override
    public String getJoinedDatasetName() {
        return this.joinedDatasetName;
    }

}
