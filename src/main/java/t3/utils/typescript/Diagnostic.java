/*
 * Immutable diagnostic message with its severity and the span it covers, given as a start offset
 * and a length into the document text. toString labels the severity as category, for logging.
 */
package t3.utils.typescript;

/**
 * A diagnostic item.
 */
public class Diagnostic {

    private final Severity severity;
    private final int start;
    private final int length;
    private final String messageText;

    Diagnostic (Severity severity, int start, int length, String messageText) {
        this.severity = severity;
        this.start = start;
        this.length = length;
        this.messageText = messageText;
    }

    public Severity getSeverity() {
        return this.severity;
    }

    public int getStart() {
        return this.start;
    }

    public int getLength() {
        return this.length;
    }

    public String getMessageText() {
        return this.messageText;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Diagnostic{");
        sb.append("category='").append(severity).append('\'');
        sb.append(", start=").append(start);
        sb.append(", length=").append(length);
        sb.append(", messageText='").append(messageText).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
