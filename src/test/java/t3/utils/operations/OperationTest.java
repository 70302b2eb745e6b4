/*
 * Builds operations from a TaskService that has no reveal callback and drives them by hand. A
 * parent with PROGRESS_AS_NUM_OF_FINISHED_CHILDREN counts finished children against those
 * attached. It reaches DONE when the last child finishes, passing "Done" to its success handler. A
 * failed child makes the parent FAILED and hands the child's exception to the parent's error
 * handler. A paused operation reports that it is waiting until markStarted, and after that its
 * progress shows in the status.
 */
package t3.utils.operations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import t3.utils.tasks.TaskOption;
import t3.utils.tasks.TaskService;

/**
 * Nested operations as the import and export service builds them: a parent that counts its
 * finished children ends with the last of them.
 */
class OperationTest {

    /**
     * The argument is the reveal callback that OperationsViewTest records; none is given here.
     */
    private final TaskService service = new TaskService(null);

    @Test
    void parentCountingChildrenEndsDoneWithItsLastChild() {
        List<String> succeeded = new ArrayList<>();
        Operation<Object> parent = service.newOperation().setTitle("Import - Unsaved Task")
                .addOption(TaskOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                .setDescription("Importing 2 units").onSuccess(succeeded::add);
        Operation<Object> first = service.newOperation().withParent(parent).setTitle("a");
        Operation<Object> second = service.newOperation().withParent(parent).setTitle("b");

        first.done("1 document");
        assertFalse(parent.isFinished());
        // The status appends finished over attached children to the description, so after the
        // first child it reads 1 of 2.
        assertEquals("Importing 2 units (1 of 2)", parent.getStatus());

        second.done("2 documents");
        assertSame(Operation.State.DONE, parent.getState());
        // The parent's success handler got the text Done, not the result text of either child.
        assertEquals(List.of("Done"), succeeded);
    }

    @Test
    void failedOrCancelledChildrenEndTheParent() {
        List<Throwable> errors = new ArrayList<>();
        Operation<Object> parent = service.newOperation()
                .addOption(TaskOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN).onError(errors::add);
        Operation<Object> failing = service.newOperation().withParent(parent);
        Operation<Object> cancelled = service.newOperation().withParent(parent);
        IllegalStateException error = new IllegalStateException("Authentication failed");

        failing.fail("Import failed", error);
        // The cancelled child also ends, and the parent finishes after it. The status counts only
        // the failure, so it reads 1 of 2 failed.
        cancelled.cancel();

        assertSame(Operation.State.FAILED, parent.getState());
        assertEquals("1 of 2 failed", parent.getStatus());
        assertEquals(List.of(error), errors);
        assertTrue(cancelled.isCancelled());
    }

    @Test
    void pausedOperationWaitsUntilStarted() {
        Operation<Object> operation = service.newOperation().setDescription("Copying").startPaused();
        assertEquals("Waiting to start", operation.getStatus());

        operation.markStarted();
        operation.setProgress(3, 4);
        // Once started, progress 3 of 4 is appended to the description in parentheses.
        assertEquals("Copying (3 of 4)", operation.getStatus());
    }
}
