package app.utils;

/**
 * One operation found in a script, such as a stage of an aggregation pipeline: its operator, the
 * source text of its body and whether it is enabled.
 */
public class ScriptOperation {
    public final Object operator;
    public final Object body;
    public final Object enabled;

    public ScriptOperation(Object operator, Object body, Object enabled) {
        this.operator = operator;
        this.body = body;
        this.enabled = enabled;
    }
}
