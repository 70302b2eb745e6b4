package t3.utils.tasks.queue;

import t3.utils.operations.Operation;

/**
 * Takes the parent operations of queued work (such as collection copies) once their child
 * operations are attached; an operation submitted paused waits until it is resumed.
 */
public interface TaskQueue {

    void submit(Operation operation);
}
