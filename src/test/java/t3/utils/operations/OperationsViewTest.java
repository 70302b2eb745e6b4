/*
 * Drives an OperationsView attached to a TaskService inside a throwaway shell. Listener calls and
 * reveal callbacks are recorded in one events list. New operations appear in the view after the
 * event queue is drained. Cancelling marks an operation finished and cancelled, and clear removes
 * only finished operations. A failed operation keeps its error in its log and then becomes allowed
 * by the view.
 */
package t3.utils.operations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import t3.utils.tasks.TaskService;

class OperationsViewTest {

    private Display display;
    private Shell shell;
    private TaskService service;
    private OperationsView view;
    private final List<String> events = new ArrayList<>();

    @BeforeEach
    void setUp() {
        display = Display.getDefault();
        shell = new Shell(display);
        // The callback records each operation the service asks to reveal. No reveal entry appears
        // among the expected events of the first test.
        service = new TaskService(operation -> events.add("reveal " + operation.getTitle()));
        view = new OperationsView(shell, service);
        service.attachView(view);
        service.addListener(new OperationListener() {
            public void onItemAdded(Operation operation) { events.add("added"); }
            public void onItemRemoved(Operation operation) { events.add("removed"); }
            public void onItemChanged(Operation operation) { }
            // Recorded as cleared. In the first test it appears once, right after the removal
            // caused by view.clear.
            public void updateButtons() { events.add("cleared"); }
        });
    }

    @AfterEach
    void tearDown() {
        shell.dispose();
    }

    private void drain() {
        // Processes pending display events until none remain, without blocking. Assertions on the
        // view come only after this.
        while(display.readAndDispatch()) {
        }
    }

    @Test
    void runningOperationIsShownCancelledAndClearedOnlyWhenFinished() {
        Operation running = service.newOperation().setTitle("Export");
        Operation other = service.newOperation().setTitle("Import");
        drain();
        assertTrue(view.contains(running));
        assertFalse(view.isEmpty());

        service.cancel(running);
        assertTrue(running.isFinished());
        assertTrue(running.isCancelled());

        view.clear();
        drain();
        assertFalse(view.contains(running));
        // Only the cancelled, finished operation is removed, which adds one removed entry and one
        // cleared entry to events.
        assertTrue(view.contains(other), "a running operation stays after clearing");
        assertEquals(List.of("added", "added", "removed", "cleared"), events);
    }

    @Test
    void failedOperationKeepsItsErrorsInTheStatusLog() {
        Operation operation = service.newOperation().setTitle("Copy");
        // isAllowed stays false while nothing is logged and turns true once the failure has added
        // to the log.
        assertFalse(view.isAllowed(operation), "nothing logged yet");
        operation.fail("Copy failed", new RuntimeException("connection lost"));
        assertTrue(operation.isFinished());
        assertFalse(operation.isCancelled());
        assertEquals(1, operation.getErrors().size());
        assertTrue(view.isAllowed(operation));
        // The log line joins the fail message and the exception's message with a colon.
        assertTrue(operation.getLog().contains("Copy failed: connection lost"));
    }
}
