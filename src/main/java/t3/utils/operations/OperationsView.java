package t3.utils.operations;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.tasks.TaskService;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Table of the background operations of a {@link TaskService}: one row per operation with its
 * state icon, title and latest status. Its context menu cancels, shows the status log of, or
 * removes the selected operation.
 */
public class OperationsView extends Composite {

    /**
     * The operations shown, oldest first.
     */
    public final List<Operation> operations = new CopyOnWriteArrayList<>();

    private final TaskService model;

    private final Table table;

    private final List<Consumer<Operation>> changeListeners = new CopyOnWriteArrayList<>();

    private final List<Runnable> clearListeners = new CopyOnWriteArrayList<>();

    private final List<Runnable> finishedCallbacks = new CopyOnWriteArrayList<>();

    /**
     * Operations whose finish was already passed to the finished callbacks.
     */
    private final Set<Operation> reportedFinished = new HashSet<>();

    public OperationsView(Composite parent, TaskService model) {
        super(parent, SWT.NONE);
        this.model = model;
        setLayout(GridLayoutBuilder.create().numColumns(1).margins(0, 0, 0, 0).build());

        table = new Table(this, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL);
        table.setLayoutData(GridDataBuilder.fill().grab(true, true).build());
        table.setHeaderVisible(false);
        new TableColumn(table, SWT.LEFT).setWidth(200);
        new TableColumn(table, SWT.LEFT).setWidth(300);
        table.addSelectionListener(new RowSelectionListener());

        final Menu menu = new Menu(table);
        menu.addMenuListener(new MenuShownListener(this, menu));
        table.setMenu(menu);
    }

    /**
     * Fires the change listeners on selection, and tells the service's listeners of the selected
     * operation (the pane's buttons follow it); reveals the operation on double click.
     */
    private class RowSelectionListener extends SelectionAdapter {

        @Override
        public void widgetSelected(SelectionEvent event) {
            fireChanged();
            if(getSelectedOperation() != null) {
                model.fireChanged(getSelectedOperation());
            }
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent event) {
            final Operation operation = getSelectedOperation();
            if(operation != null) {
                model.reveal(operation);
            }
        }
    }

    /**
     * Shows a new operation; called by the task service.
     */
    public void add(Operation operation) {
        operations.add(operation);
        refresh();
    }

    public boolean isEmpty() {
        return operations.isEmpty();
    }

    public boolean contains(Operation operation) {
        return operations.contains(operation);
    }

    /**
     * Whether the operation has a status log to show.
     */
    public boolean isAllowed(Operation operation) {
        return operation != null && !operation.getLog().isEmpty();
    }

    /**
     * Opens the status log of the operation: its messages, and its errors if it met any.
     */
    public void showStatusLog(Operation operation) {
        final String text = String.join("\n", operation.getLog());
        if(operation.getErrors().isEmpty()) {
            MessageDialog.openInformation(getShell(), operation.getTitle(), text);
        } else {
            MessageDialog.openError(getShell(), operation.getTitle(), text);
        }
    }

    /**
     * Same as {@link #showStatusLog(Operation)}.
     */
    public void showDetails(Operation operation) {
        showStatusLog(operation);
    }

    /**
     * Refills the context menu for the selected operation.
     */
    void fillMenu(Menu menu) {
        for(MenuItem item : menu.getItems()) {
            item.dispose();
        }
        final Operation operation = getSelectedOperation();
        if(operation == null) {
            return;
        }
        if(!operation.isFinished()) {
            final MenuItem cancel = new MenuItem(menu, SWT.PUSH);
            cancel.setText("Cancel operation");
            cancel.addSelectionListener(new CancelMenuListener(operation));
        }
        if(isAllowed(operation)) {
            final MenuItem log = new MenuItem(menu, SWT.PUSH);
            log.setText("Show status log");
            log.addSelectionListener(new StatusLogMenuListener(operation));
        }
        if(operation.isFinished()) {
            final MenuItem remove = new MenuItem(menu, SWT.PUSH);
            remove.setText("Remove");
            remove.addSelectionListener(new RemoveOperationListener(this, operation));
            remove.addSelectionListener(new OperationSelectionListener(this));
        }
    }

    private class CancelMenuListener extends SelectionAdapter {

        private final Operation operation;

        CancelMenuListener(Operation operation) {
            this.operation = operation;
        }

        @Override
        public void widgetSelected(SelectionEvent event) {
            model.cancel(operation);
        }
    }

    private class StatusLogMenuListener extends SelectionAdapter {

        private final Operation operation;

        StatusLogMenuListener(Operation operation) {
            this.operation = operation;
        }

        @Override
        public void widgetSelected(SelectionEvent event) {
            showStatusLog(operation);
        }
    }

    /**
     * Redraws the rows from the operations on the UI thread, keeping the selection, and runs the
     * finished callbacks for operations that finished since the last refresh.
     */
    public void refresh() {
        SwtUtils.asyncExec(table, () -> {
            final Operation selected = getSelectedOperation();
            table.removeAll();
            boolean finished = false;
            for(Operation operation : operations) {
                final TableItem item = new TableItem(table, SWT.NONE);
                item.setData(operation);
                item.setImage(0, operation.getIcon());
                item.setText(0, operation.getTitle());
                item.setText(1, operation.getStatus());
                if(operation == selected) {
                    table.setSelection(item);
                }
                if(operation.isFinished() && reportedFinished.add(operation)) {
                    finished = true;
                }
            }
            reportedFinished.retainAll(operations);
            if(finished) {
                finishedCallbacks.forEach(Runnable::run);
            }
            fireChanged();
        });
    }

    /**
     * Removes every finished operation.
     */
    public void clear() {
        final List<Operation> finished = new ArrayList<>();
        for(Operation operation : operations) {
            if(operation.isFinished()) {
                finished.add(operation);
            }
        }
        model.remove(finished);
        model.fireCleared();
        clearListeners.forEach(Runnable::run);
    }

    public void remove(Operation operation) {
        model.remove(List.of(operation));
    }

    /**
     * The selected operation, or null.
     */
    public Operation getSelectedOperation() {
        if(table.isDisposed() || table.getSelectionCount() == 0) {
            return null;
        }
        return (Operation) table.getSelection()[0].getData();
    }

    /**
     * The operation of the focused (selected) row, or null.
     */
    public Operation getFocusedOperation() {
        return getSelectedOperation();
    }

    public Operation getSelection() {
        return getSelectedOperation();
    }

    public void addSelectionListener(SelectionListener listener) {
        table.addSelectionListener(listener);
    }

    /**
     * The listener gets the selected operation (or null) after each selection or refresh.
     */
    public void addChangeListener(Consumer<Operation> listener) {
        changeListeners.add(listener);
    }

    public void addSelectionChangedListener(Consumer<Operation> listener) {
        addChangeListener(listener);
    }

    public void addClearListener(Runnable listener) {
        clearListeners.add(listener);
    }

    /**
     * Runs on the UI thread each time an operation finishes.
     */
    public void addFinishedCallback(Runnable callback) {
        finishedCallbacks.add(callback);
    }

    public void addOperationListener(OperationListener listener) {
        model.addListener(listener);
    }

    @Override
    public void addFocusListener(FocusListener listener) {
        table.addFocusListener(listener);
    }

    @Override
    public void removeFocusListener(FocusListener listener) {
        table.removeFocusListener(listener);
    }

    private void fireChanged() {
        final Operation selected = getSelectedOperation();
        changeListeners.forEach(listener -> listener.accept(selected));
    }
}
