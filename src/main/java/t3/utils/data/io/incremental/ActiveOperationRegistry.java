package t3.utils.data.io.incremental;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.utils.document.DocNode;

/**
 * Keeps the {@link ActiveOperation} of each export unit under the unit's id, so that an
 * incremental export resumes where the last run of the unit stopped, and tells the panels that
 * subscribed to a unit when its entry changes.
 */
public final class ActiveOperationRegistry {

    private static final ActiveOperationRegistry INSTANCE = new ActiveOperationRegistry();

    private final Map<UUID, ActiveOperation> operations = new HashMap<>();
    private final Map<UUID, Runnable> subscribers = new HashMap<>();

    private ActiveOperationRegistry() {
    }

    public static ActiveOperationRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Drops every entry, e.g. after the key store changed and the stored values can no longer be
     * read back.
     */
    public static void clearAll() {
        Map<UUID, Runnable> toNotify;
        synchronized (INSTANCE) {
            INSTANCE.operations.clear();
            toNotify = new HashMap<>(INSTANCE.subscribers);
        }
        toNotify.values().forEach(Runnable::run);
    }

    /**
     * The operation recorded for the unit, or null when the unit never ran.
     */
    public synchronized ActiveOperation find(UUID id) {
        return operations.get(id);
    }

    /**
     * Same as {@link #find(UUID)}.
     */
    public ActiveOperation get(UUID id) {
        return find(id);
    }

    /**
     * The operation of the unit, created in running state when the unit has none yet.
     */
    public synchronized ActiveOperation beginOperation(UUID id) {
        return operations.computeIfAbsent(id, k -> new ActiveOperation());
    }

    public void markProgress(UUID id) {
        setState(id, ActiveOperation.State.RUNNING);
    }

    /**
     * Ends the unit's run; its resume point goes onto the history.
     */
    public void markFinished(UUID id) {
        synchronized (this) {
            ActiveOperation op = beginOperation(id);
            ResumePoint point = op.getResumePoint();
            if (point != null) {
                op.getHistory().push(point);
            }
        }
        setState(id, ActiveOperation.State.FINISHED);
    }

    public void markFailed(UUID id) {
        setState(id, ActiveOperation.State.FAILED);
    }

    private void setState(UUID id, ActiveOperation.State state) {
        synchronized (this) {
            beginOperation(id).setState(state);
        }
        notify(id);
    }

    /**
     * Records the value of the resume field in the last document written.
     */
    public void updateLastValue(UUID id, String field, DocNode value) {
        synchronized (this) {
            beginOperation(id).setLastValue(field, value.getValue());
        }
        notify(id);
    }

    public synchronized ResumePoint getResumePoint(UUID id) {
        ActiveOperation op = operations.get(id);
        return op == null ? null : op.getResumePoint();
    }

    /**
     * Sets where the next run of the unit resumes.
     */
    public void setResumePoint(UUID id, ResumePoint point) {
        synchronized (this) {
            ActiveOperation op = beginOperation(id);
            op.setLastValue(point.getValue(), point.getLastValue());
            op.setValid(point.isValid());
        }
        notify(id);
    }

    /**
     * Forgets where the unit stopped, so that its next run exports everything.
     */
    public void clearResumePoint(UUID id) {
        synchronized (this) {
            ActiveOperation op = operations.get(id);
            if (op != null) {
                op.setLastValue(null, null);
            }
        }
        notify(id);
    }

    /**
     * The earlier resume points of the unit, latest first.
     */
    public synchronized Deque<ResumePoint> getQueue(UUID id) {
        ActiveOperation op = operations.get(id);
        return op == null ? new ArrayDeque<>() : new ArrayDeque<>(op.getHistory());
    }

    public synchronized void subscribe(UUID id, Runnable onChange) {
        subscribers.put(id, onChange);
    }

    public synchronized void unsubscribe(UUID id) {
        subscribers.remove(id);
    }

    private void notify(UUID id) {
        Runnable subscriber;
        synchronized (this) {
            subscriber = subscribers.get(id);
        }
        if (subscriber != null) {
            subscriber.run();
        }
    }
}
