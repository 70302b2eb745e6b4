/*
 * Result holding only shell output; parseShellOutput always lists one first, and a failed redirect
 * falls back to it alone.
 */
package t3.utils.query.result;

import t3.utils.shell.model.ShellOutput;

public class RawTextResult extends ExecutionResult {

    public RawTextResult(ShellOutput shellOutput) {
        super(shellOutput);
    }

    @Override
    public String toString() {
        return "RawTextResult{} " + super.toString();
    }

}
