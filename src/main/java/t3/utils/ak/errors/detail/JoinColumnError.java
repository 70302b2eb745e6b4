/*
 * Error for a join condition whose keys do not match known columns; the condition is the payload,
 * and the message names the join's right source and the condition's source, whose name is also
 * kept as the joined dataset name.
 */
package t3.utils.ak.errors.detail;

import t3.utils.datamodel.Join;
import t3.utils.datamodel.JoinCondition;
import t3.utils.ak.errors.Diagnostic;
import t3.utils.ak.errors.Severity;

public class JoinColumnError extends Diagnostic implements JoinError {

    String joinedDatasetName;

    public JoinColumnError(Join join, JoinCondition joinCondition) {
        super(joinCondition, Severity.ERROR, String.format("Unable to resolve join conditions for '%s' and '%s'", join.getRightSource().getName(), joinCondition.getSource().getName()));
        this.joinedDatasetName = joinCondition.getSource().getName();
    }

    @Override
    public String getJoinedDatasetName() {
        return this.joinedDatasetName;
    }
}
