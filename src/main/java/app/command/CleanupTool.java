/*
 * Prepends host connection arguments, which come paired with a cleanup action, to the caller's
 * arguments before starting the tool process. The cleanup runs when the process terminates, or at
 * once if the start throws.
 */
package app.command;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.util.Pair;

import app.utils.connman.Connection2;

public abstract class CleanupTool extends MongoTool {

    protected CleanupTool(String path, String versionString) throws CommandException {
        super(path, versionString);
    }

    @Override
    public ToolProcess startProcess(Connection2 conn, List args) throws CommandException {
        boolean processStarted = false;
        List allArgs = new ArrayList(args.size() + 2);
        Pair<Runnable, List> hostArgs = ConnectionArgs.buildHostArgs(this, conn, false);
        allArgs.addAll(hostArgs.getSecond());
        allArgs.addAll(args);

        try {
            ToolProcess toolProc = super.startProcess(conn, allArgs);
            // Registered only after a successful start; if the process has already exited,
            // addTerminationListener still runs the cleanup on its own thread.
            toolProc.addTerminationListener(hostArgs.getFirst());
            processStarted = true;
            return toolProc;
        } finally {
            // run the cleanup right away when the process could not be started
            if (!processStarted) {
                hostArgs.getFirst().run();
            }
        }
    }
}
