/*
 * Immutable record of one finding: the model object it concerns, its severity and a readable
 * message, which toString also returns. The constructor is protected, so only subclasses create
 * instances.
 */
package t3.utils.ak.errors;

public class Diagnostic {

    private final Object payload;
    private final Severity severity;
    private final String message;

    public Object getPayload() {
        return payload;
    }

    public Severity getSeverity() {
        return severity;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }

    protected Diagnostic(Object payload, Severity severity, String message) {
        this.payload = payload;
        this.severity = severity;
        this.message = message;
    }
}
