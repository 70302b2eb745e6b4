package t3.utils.operations;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.pmw.tinylog.Logger;

import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.tasks.TaskService;

/**
 * One piece of background work shown in the operations panel: its title, its latest status
 * message, the errors it met and whether it is running, done, failed or cancelled. Made by
 * {@link TaskService#newOperation()}; every change is reported back to that service.
 */
public class Operation {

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

    private Object connection;

    /**
     * Status log: every message and error in the order they came.
     */
    private final List<String> log = new ArrayList<>();

    private final List<Throwable> errors = new ArrayList<>();

    public Operation(TaskService service) {
        this.service = service;
    }

    public String getTitle() {
        return title;
    }

    public Operation setTitle(String title) {
        this.title = title;
        changed();
        return this;
    }

    public String getStatus() {
        return status;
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

    public Operation setLocation(Path location) {
        this.location = location;
        changed();
        return this;
    }

    /**
     * Same as {@link #getLocation()}: what the reveal button opens.
     */
    public Path getTarget() {
        return location;
    }

    /**
     * The connection the operation works on, selected in the connection tree on reveal.
     */
    public Object getConnection() {
        return connection;
    }

    public Operation setConnection(Object connection) {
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
     * Records an error without ending the operation.
     */
    public void addError(String message, Throwable error) {
        Logger.warn(error, message);
        errors.add(error);
        log.add(message + ": " + error.getMessage());
        changed();
    }

    /**
     * Ends the operation as failed with the given error.
     */
    public void fail(String message, Throwable error) {
        addErrorQuietly(message, error);
        finish(State.FAILED, message);
    }

    /**
     * Ends the operation as done.
     */
    public void done(String status) {
        finish(state == State.RUNNING ? State.DONE : state, status);
    }

    /**
     * Marks a running operation cancelled; the work sees it through {@link #isCancelled()}.
     */
    public void cancel() {
        if(!isFinished()) {
            finish(State.CANCELLED, "Cancelled");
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
