package app.eldanex.gui;

import app.command.ToolProcess;
import app.utils.docsview.DocsViewSession;

/**
 * The shell run of a script unit as the task registry follows it: cancelling it stops the shell.
 */
class ShellProcessSession implements DocsViewSession {
    final ToolProcess process;

    ShellProcessSession(ToolProcess process) {
        this.process = process;
    }

    @Override
    public boolean isStarted() {
        return true;
    }

    @Override
    public boolean isFinished() {
        return !process.isAlive();
    }

    @Override
    public void cancel() {
        process.destroy();
    }
}
