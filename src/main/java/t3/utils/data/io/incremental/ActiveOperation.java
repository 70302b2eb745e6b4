package t3.utils.data.io.incremental;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * What the {@link ActiveOperationRegistry} keeps for one export unit: the state of its last run,
 * the field and last exported value an incremental run resumes from, the earlier resume points,
 * and the options and attributes the unit's target recorded for the next run.
 */
public class ActiveOperation {

    enum State {
        RUNNING, FINISHED, FAILED
    }

    private State state = State.RUNNING;
    private String fieldName;
    private Object lastValue;
    private boolean valid = true;
    private final Deque<ResumePoint> history = new ArrayDeque<>();
    private final Map<String, String> attributes = new HashMap<>();
    private final Map<String, Object> options = new HashMap<>();

    public boolean isFinished() {
        return state == State.FINISHED;
    }

    public boolean isFailed() {
        return state == State.FAILED;
    }

    void setState(State state) {
        this.state = state;
    }

    /**
     * Whether the operation has a field to resume on.
     */
    public boolean isEnabled() {
        return fieldName != null;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Object getLastValue() {
        return lastValue;
    }

    void setLastValue(String fieldName, Object lastValue) {
        this.fieldName = fieldName;
        this.lastValue = lastValue;
        this.valid = true;
    }

    void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * The point the next run resumes from, or null when nothing was exported yet.
     */
    public ResumePoint getResumePoint() {
        if (fieldName == null || lastValue == null) {
            return null;
        }
        return new ResumePoint(fieldName, lastValue, valid);
    }

    /**
     * The earlier resume points, latest first.
     */
    public Deque<ResumePoint> getHistory() {
        return history;
    }

    /**
     * The attributes the target of the unit recorded (e.g. the table layout of a SQL target).
     */
    public Map<String, String> getAttributes() {
        return attributes;
    }

    /**
     * The options the unit was run with.
     */
    public Map<String, Object> getOptions() {
        return options;
    }
}
