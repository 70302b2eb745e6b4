package t3.utils.operations;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.pmw.tinylog.Logger;

import app.utils.docsview.DocumentHandle;
import app.utils.docsview.ProgressLogger;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.tasks.TaskOption;
import t3.utils.tasks.TaskRegistry;
import t3.utils.tasks.TaskService;

/**
 * One piece of background work shown in the operations panel: its title, its latest status
 * message, the errors it met and whether it is running, done, failed or cancelled. Made by
 * {@link TaskService#newOperation()}; every change is reported back to that service.
 * <p>
 * An operation may be nested under a parent; a parent with
 * {@link TaskOption#PROGRESS_AS_NUM_OF_FINISHED_CHILDREN} counts its finished children as its
 * progress and ends when the last of them ends. The success callback gets the final status
 * message, the error callback the error the operation failed with.
 *
 * @param <T> what the work produces (callers that need no result use Object)
 */
public class Operation<T> implements ProgressLogger {

    /**
     * The states an operation goes through; only RUNNING is unfinished.
     */
    public enum State {
        RUNNING, DONE, FAILED, CANCELLED
    }

    private final TaskService service;

    private String title = "";

    private String status = "";

    private State state = State.RUNNING;

    private Path location;

    /** The log file the work writes, if any. */
    private Path logPath;

    private boolean silent;

    private Object connection;

    /**
     * Status log: every message and error in the order they came.
     */
    private final List<String> log = new ArrayList<>();

    private final List<Throwable> errors = new ArrayList<>();

    private Operation<?> parent;

    private final List<Operation<?>> children = new CopyOnWriteArrayList<>();

    private final EnumSet<TaskOption> options = EnumSet.noneOf(TaskOption.class);

    private String description = "";

    private boolean cancellable;

    private Function<String, ?> successCallback;

    private Consumer<Throwable> errorCallback;

    /** Work done and total, for operations that report their own progress; total 0: none. */
    private long progressDone;

    private long progressTotal;

    /** The background loads doing the work; cancelling the operation cancels them. */
    private final List<DocumentHandle> handles = new CopyOnWriteArrayList<>();

    /** Set while the operation waits to be started (it is queued behind other work). */
    private boolean paused;

    public Operation(TaskService service) {
        this.service = service;
    }

    public String getTitle() {
        return title;
    }

    public Operation<T> setTitle(String title) {
        this.title = title;
        changed();
        return this;
    }

    /**
     * The latest status message (the description until there is one), with the progress while
     * the operation runs: "2 of 5" for a parent counting its children, or the work done.
     */
    public String getStatus() {
        if(paused && !isFinished()) {
            return "Waiting to start";
        }
        String text = status.isEmpty() ? description : status;
        if(isFinished() || options.contains(TaskOption.NO_PROGRESS_MESSAGE_IN_DESCRIPTION)) {
            return text;
        }
        long total = options.contains(TaskOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN) ? children.size() : progressTotal;
        if(total == 0) {
            return text;
        }
        long finished = options.contains(TaskOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                ? children.stream().filter(Operation::isFinished).count() : progressDone;
        String progress = options.contains(TaskOption.SHOW_PROGRESS_PERCENTAGE_ONLY)
                ? (100 * finished / total) + "%" : finished + " of " + total;
        return text.isEmpty() ? progress : text + " (" + progress + ")";
    }

    /**
     * Nests this operation under the parent (none when null), which counts it among its children.
     */
    public Operation<T> withParent(Operation<?> parent) {
        this.parent = parent;
        if(parent != null) {
            parent.children.add(this);
            parent.changed();
        }
        return this;
    }

    public Operation<?> getParent() {
        return parent;
    }

    public List<Operation<?>> getChildren() {
        return children;
    }

    /**
     * Sets the title from the styled text.
     */
    public Operation<T> setLabel(StyledString label) {
        return setTitle(label.getString());
    }

    public Operation<T> addOption(TaskOption... added) {
        for(TaskOption option : added) {
            options.add(option);
        }
        changed();
        return this;
    }

    public boolean hasOption(TaskOption option) {
        return options.contains(option);
    }

    /**
     * What the operation does, shown as its status until it reports one.
     */
    public Operation<T> setDescription(String description) {
        this.description = description;
        changed();
        return this;
    }

    public String getDescription() {
        return description;
    }

    /** Whether the user may cancel the operation. */
    public Operation<T> setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
        return this;
    }

    public boolean isCancellable() {
        return cancellable;
    }

    /** Runs with the final status message when the operation ends as done. */
    public Operation<T> onSuccess(Function<String, ?> callback) {
        this.successCallback = callback;
        return this;
    }

    /** Runs with the error when the operation ends as failed. */
    public Operation<T> onError(Consumer<Throwable> callback) {
        this.errorCallback = callback;
        return this;
    }

    /**
     * Binds the background load of the handle to this operation: cancelling the operation cancels
     * the load.
     */
    @Override
    public void track(DocumentHandle handle) {
        handles.add(handle);
    }

    /**
     * Makes the operation wait ("Waiting to start") until {@link #markStarted()}.
     */
    public Operation<T> startPaused() {
        paused = true;
        changed();
        return this;
    }

    /** The work of a waiting operation has begun. */
    public void markStarted() {
        if(paused) {
            paused = false;
            changed();
        }
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Reports the work done so far out of the total.
     */
    public void setProgress(int done, int total) {
        onProgress(done, total);
    }

    @Override
    public void onProgress(long workDone, long workTotal) {
        this.progressDone = workDone;
        this.progressTotal = workTotal;
        changed();
    }

    public State getState() {
        return state;
    }

    /**
     * The file or folder the operation wrote, revealed in the file manager; null when none.
     */
    public Path getLocation() {
        return location;
    }

    public Operation<T> setLocation(Path location) {
        this.location = location;
        changed();
        return this;
    }

    /**
     * What the reveal button opens: the location, else the log file.
     */
    public Path getTarget() {
        return location != null ? location : logPath;
    }

    public Operation<T> setLogPath(Path logPath) {
        this.logPath = logPath;
        return this;
    }

    /** Whether the operation is one that runs on behalf of its children and reports nothing itself. */
    public Operation<T> setSilent(boolean silent) {
        this.silent = silent;
        return this;
    }

    public boolean isSilent() {
        return silent;
    }

    /**
     * The connection the operation works on, selected in the connection tree on reveal.
     */
    public Object getConnection() {
        return connection;
    }

    public Operation<T> setConnection(Object connection) {
        this.connection = connection;
        return this;
    }

    public boolean isFinished() {
        return state != State.RUNNING;
    }

    public boolean isCancelled() {
        return state == State.CANCELLED;
    }

    public List<Throwable> getErrors() {
        return errors;
    }

    public List<String> getLog() {
        return log;
    }

    /**
     * Icon of the current state.
     */
    public Image getIcon() {
        switch(state) {
            case DONE:
                return ImageRegistry.get(errors.isEmpty() ? IconName.Success : IconName.Warning);
            case FAILED:
                return ImageRegistry.get(IconName.Error);
            case CANCELLED:
                return ImageRegistry.get(IconName.Cancel);
            default:
                return ImageRegistry.get(IconName.ProgressDotGreen);
        }
    }

    /**
     * Sets the title and status message of a running operation.
     */
    public void update(String title, String status) {
        this.title = title;
        this.status = status;
        log.add(status);
        changed();
    }

    /**
     * Ends the operation as failed with the given error, as {@link #fail(String, Throwable)} does.
     */
    public void addError(String message, Throwable error) {
        fail(message, error);
    }

    /**
     * Ends the operation as failed with the given error.
     */
    public void fail(String message, Throwable error) {
        if(isFinished()) {
            return;
        }
        addErrorQuietly(message, error);
        finish(State.FAILED, message);
        if(errorCallback != null) {
            errorCallback.accept(error);
        }
        notifyParent();
    }

    /**
     * Ends the operation as done.
     */
    public void done(String status) {
        boolean running = state == State.RUNNING;
        finish(running ? State.DONE : state, status);
        if(running) {
            if(successCallback != null) {
                successCallback.apply(status);
            }
            notifyParent();
        }
    }

    /**
     * A parent that counts its children ends once all of them have ended: failed when one of them
     * failed, otherwise done.
     */
    private void notifyParent() {
        if(parent == null || parent.isFinished()
                || !parent.options.contains(TaskOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)) {
            return;
        }
        if(parent.children.stream().allMatch(Operation::isFinished)) {
            long failed = parent.children.stream().filter(child -> child.state == State.FAILED).count();
            if(failed > 0) {
                Throwable first = parent.children.stream().filter(child -> child.state == State.FAILED)
                        .flatMap(child -> child.errors.stream()).findFirst().orElse(null);
                parent.fail(failed + " of " + parent.children.size() + " failed", first);
            } else {
                parent.done(parent.options.contains(TaskOption.NO_DONE_MESSAGE_IN_DESCRIPTION) ? "" : "Done");
            }
        }
    }

    /**
     * Marks a running operation cancelled; the work sees it through {@link #isCancelled()}.
     */
    public void cancel() {
        if(!isFinished()) {
            for(DocumentHandle handle : handles) {
                TaskRegistry.cancel(handle);
            }
            finish(State.CANCELLED, "Cancelled");
            notifyParent();
        }
    }

    private void addErrorQuietly(String message, Throwable error) {
        Logger.error(error, message);
        errors.add(error);
        log.add(message + ": " + error.getMessage());
    }

    private void finish(State state, String status) {
        this.state = state;
        this.status = status;
        log.add(status);
        changed();
    }

    private void changed() {
        if(service != null) {
            service.fireChanged(this);
        }
    }

    @Override
    public String toString() {
        return title;
    }
}
