/*
 * Base for the results built from one shell run; each subclass keeps the ShellOutput it came from,
 * available through getShellOutput.
 */
package t3.utils.query.result;

import t3.utils.shell.model.ShellOutput;

public abstract class ExecutionResult {

    private final ShellOutput shellOutput;

    public ExecutionResult(ShellOutput shellOutput) {
        this.shellOutput = shellOutput;
    }

    public ShellOutput getShellOutput() {
        return shellOutput;
    }

    @Override
    public String toString() {
        return "ExecutionResult{" +
                ", shellOutput=" + shellOutput +
                '}';
    }
}
