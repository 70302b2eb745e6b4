package t3.utils.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import t3.utils.operations.Operation;
import t3.utils.operations.OperationListener;
import t3.utils.operations.OperationsView;

/**
 * Keeps the window's background operations: makes new ones, cancels them and tells its listeners
 * and the attached operations views whenever one is added, changed or removed. Operations may
 * report from any thread; listeners move to the UI thread themselves.
 */
public class TaskService {

    private final List<OperationListener> listeners = new CopyOnWriteArrayList<>();

    private final List<OperationsView> views = new CopyOnWriteArrayList<>();

    /**
     * Run when the user asks to reveal an operation (selects its connection).
     */
    private final Consumer<Operation> revealAction;

    /**
     * Whether added and changed operations are passed to the listeners; a panel that builds its
     * views switches them on once its own listeners are in place.
     */
    private volatile boolean eventsEnabled = true;

    /**
     * Makes operations views that show this service's operations.
     */
    public interface ViewFactory {
        OperationsView create(Composite parent);
    }

    public TaskService(Consumer<Operation> revealAction) {
        this.revealAction = revealAction;
    }

    /**
     * Shows this service's operations in the view from now on.
     */
    public void attachView(OperationsView view) {
        views.add(view);
        view.addDisposeListener(event -> views.remove(view));
    }

    /**
     * A factory of operations views attached to this service.
     */
    public ViewFactory getViewFactory() {
        return parent -> {
            final OperationsView view = new OperationsView(parent, this);
            attachView(view);
            return view;
        };
    }

    /**
     * Redraws every attached view.
     */
    public void refresh() {
        for(OperationsView view : views) {
            view.refresh();
        }
    }

    public void setEventsEnabled(boolean eventsEnabled) {
        this.eventsEnabled = eventsEnabled;
    }

    /**
     * Stops (or resumes) passing operations to the listeners; a closing operations panel stops it
     * and the next one resumes it.
     */
    public void setSuppressed(boolean suppressed) {
        this.eventsEnabled = !suppressed;
    }

    public void addListener(OperationListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OperationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Starts a new running operation and shows it in the attached views.
     */
    public Operation<Object> newOperation() {
        final Operation<Object> operation = new Operation<>(this);
        for(OperationsView view : views) {
            view.add(operation);
        }
        if(eventsEnabled) {
            for(OperationListener listener : listeners) {
                listener.onItemAdded(operation);
            }
        }
        return operation;
    }

    /**
     * Cancels a running operation; finished ones are left as they are.
     */
    public void cancel(Operation operation) {
        Logger.info("Cancelling operation {}", operation.getTitle());
        operation.cancel();
    }

    /**
     * Takes the operations out of every view and tells the listeners.
     */
    public void remove(List<Operation> operations) {
        for(Operation operation : new ArrayList<>(operations)) {
            for(OperationsView view : views) {
                view.operations.remove(operation);
            }
            for(OperationListener listener : listeners) {
                listener.onItemRemoved(operation);
            }
        }
        for(OperationsView view : views) {
            view.refresh();
        }
    }

    /**
     * Tells the listeners that the finished operations were cleared.
     */
    public void fireCleared() {
        for(OperationListener listener : listeners) {
            listener.updateButtons();
        }
    }

    /**
     * Called by an operation each time it changes.
     */
    public void fireChanged(Operation operation) {
        for(OperationsView view : views) {
            view.refresh();
        }
        if(eventsEnabled) {
            for(OperationListener listener : listeners) {
                listener.onItemChanged(operation);
            }
        }
    }

    /**
     * Runs the reveal action for the operation.
     */
    public void reveal(Operation operation) {
        if(revealAction != null) {
            revealAction.accept(operation);
        }
    }
}
