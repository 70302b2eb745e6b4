/*
 * Wraps a started operating-system process for a tool. The constructor starts the builder's
 * command, records it, and launches a named thread that waits for exit, then runs each registered
 * termination listener once. Listeners added after exit run at once on their own thread. Both
 * registration and the exit-time run hold the listener list's lock, so a listener is neither lost
 * nor run twice.
 */
package app.command;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import app.utils.NamedThread;

public class ToolProcess {

    private final MongoTool tool;
    protected final List terminationListeners = new ArrayList();
    protected final List command;
    protected final Process process;
    private final NamedThread terminationThread;

    /**
     * A start failure becomes a CommandException naming the tool path; the command is copied only
     * after a successful start.
     */
    ToolProcess(MongoTool tool, ProcessBuilder builder) throws CommandException {
        this.tool = tool;
        try {
            this.process = builder.start();
        } catch (IOException ex) {
            throw new CommandException("Error starting " + this.getToolPath() + ": " + ex.getMessage(), ex);
        }
        this.command = ImmutableList.copyOf(builder.command());
        // The thread name ends with the first command element, the executable or a prefix such as
        // arch.
        this.terminationThread = new NamedThread(this::waitForExit, this.getClass().getSimpleName() + "::terminationListener:" + this.command.get(0));
        this.terminationThread.start();
        Logger.debug("Started mongo tool:\n{0}\n", new Object[]{String.join("\n\t", builder.command())});
    }

    public void destroy() {
        this.process.destroy();
    }

    public boolean isAlive() {
        return this.process.isAlive();
    }

    public void addTerminationListener(Runnable runnable) {
        synchronized(this.terminationListeners) {
            if (this.process.isAlive()) {
                this.terminationListeners.add(runnable);
            } else {
                // The process has already exited, so the listener is not added to the list but
                // started on its own thread.
                new NamedThread(runnable, "::terminationListener_alreadyDead").start();
            }

        }
    }

    /**
     * Listeners run in registration order on the termination thread; an exception from one is
     * logged and the others still run.
     */
    private void waitForExit() {
        int exit = -1;

        while(true) {
            try {
                exit = this.process.waitFor();
            } catch (InterruptedException e) {
                // keep waiting until the process has really exited
                continue;
            }

            Logger.debug("Process {0} with exit code {1}", new Object[]{this.command, exit});
            synchronized(this.terminationListeners) {
                this.terminationListeners.forEach((Consumer<Runnable>) (r) -> {
                    try {
                        r.run();
                    } catch (Exception e) {
                        Logger.warn(e);
                    }

                });
                return;
            }
        }
    }

    public int waitFor() throws InterruptedException {
        return this.process.waitFor();
    }

    public InputStream getInputStream() {
        return this.process.getInputStream();
    }

    public OutputStream getOutputStream() {
        return this.process.getOutputStream();
    }

    public InputStream getErrorStream() {
        return this.process.getErrorStream();
    }

    public List getCommand() {
        return this.command;
    }

    public void destroyForcibly() {
        this.process.destroyForcibly();
    }

    public Path getToolPath() {
        return this.tool.getPath();
    }
}
